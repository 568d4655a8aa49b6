/*
 * Supplies the vivo OAID from the per-context VivoIdentifier state. Unsupported devices give null.
 * A cached oaid is returned at once. A missing one triggers a query and, the first time only, a
 * content observer on the OAID URI. The class also parses a two-number JSON value as percentages
 * scaled into a ScaleXY.
 */
package device.identifier;

import android.content.Context;
import android.net.Uri;

import oaid.IdProvider;

import parser.Serializer;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

import com.airbnb.lottie.value.ScaleXY;

import vivo.OaidObserver;
import vivo.VivoIdentifier;

/**
 * vivo 设备获取 Identifier
 *
 */
public final class VivoIdProvider implements IdProvider, Serializer {
    public static final VivoIdProvider INSTANCE = new VivoIdProvider();

    @Override
    public String getIdentifier(Context context) {
        if (!VivoIdentifier.getInstance(context).supported) {
            return null;
        }
        VivoIdentifier vivoIdentifier = VivoIdentifier.getInstance(context);
        if(vivoIdentifier.supported){
            String str = vivoIdentifier.oaid;
            if (str == null) {
                // After the query the oaid field is read again. If it is still null the caller
                // gets null and the next call queries once more.
                vivoIdentifier.query(0, null);
                // The observer field is checked first, so the observer is registered at most once
                // for each VivoIdentifier.
                if (vivoIdentifier.observer == null) {
                    vivoIdentifier.observer = new OaidObserver(vivoIdentifier.instance, 0);
                    vivoIdentifier.context.getContentResolver().registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), true, vivoIdentifier.observer);
                }
                str = vivoIdentifier.oaid;
            }
            return str;
        }
        return null;
    }

    @Override
    public Object parse(JsonReader jsonReader, float scale) throws IOException {
        // Accepts both an array and two bare numbers. Any values after the first two are skipped
        // so the reader ends in the right place.
        boolean isArray = jsonReader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if (isArray) {
            jsonReader.beginArray();
        }
        float x = ((float) jsonReader.nextDouble());
        float y = ((float) jsonReader.nextDouble());
        while (jsonReader.hasNext()) {
            jsonReader.skipValue();
        }
        if (isArray) {
            jsonReader.endArray();
        }
        // Inputs are percentages, e.g. [50, 200] with scale 1 gives ScaleXY(0.5, 2.0).
        return new ScaleXY((x / 100f) * scale, (y / 100f) * scale);
    }
}
