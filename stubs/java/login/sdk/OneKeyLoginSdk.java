// Stand-in for the carrier's one-click login SDK (not available here): its "carrier token" is the
// SIM's own number as the system reports it; without a number there is no token.
package login.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class OneKeyLoginSdk {
    private OneKeyLoginSdk() {}

    public interface TokenListener {
        /** token is null when the number cannot be had. */
        void onToken(String token);
    }

    @SuppressWarnings("MissingPermission")
    public static void getLoginToken(Context context, TokenListener listener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException ignored) {
            // no permission, no number
        }
        listener.onToken(number == null || number.isEmpty() ? null : number);
    }
}
