package oaid;

import android.content.Context;

/** One vendor's way to the device's advertising id (OAID); null where the vendor's service is absent. */
public interface IdProvider {
    String getIdentifier(Context context);
}
