package parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/** Reads a value of an animation's JSON, scaled. */
public interface Serializer {
    Object parse(JsonReader reader, float scale) throws IOException;
}
