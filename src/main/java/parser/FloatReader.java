/*
 * Reads the next JSON number as a double and narrows it to float.
 */
package parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public final class FloatReader {
    private FloatReader() {}

    public static float readFloat(JsonReader reader) throws IOException {
        return (float) reader.nextDouble();
    }
}
