/*
 * Keeps one process-wide identifier reader bound to the application context. At construction it
 * reads a system property through reflection to decide whether identifiers are supported. query
 * asks the system IdProvider content provider for a row and stores its value column in oaid, and
 * OaidObserver calls query again on change.
 */
package vivo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** vivo's id provider: the OAID is a row of the system content provider com.vivo.vms.IdProvider. */
public final class VivoIdentifier {
    @SuppressLint("StaticFieldLeak")
    private static VivoIdentifier sInstance;

    public final VivoIdentifier instance = this;
    public final Context context;
    public final boolean supported;
    public volatile String oaid;
    public OaidObserver observer;

    private VivoIdentifier(Context context) {
        // Only the application context is kept, so the static instance holds no activity.
        this.context = context.getApplicationContext();
        this.supported = "1".equals(systemProperty("persist.sys.identifierid.supported"));
    }

    public static synchronized VivoIdentifier getInstance(Context context) {
        if (sInstance == null) sInstance = new VivoIdentifier(context);
        return sInstance;
    }

    /** type 0 is the OAID. */
    public void query(int type, String packageName) {
        // Type 0 reads the OAID row; any other type reads VAID_ followed by the package name, so
        // package p gives VAID_p.
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/" + (type == 0 ? "OAID" : "VAID_" + packageName));
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor or an empty result leaves oaid as it was, and runtime failures from
            // the provider are swallowed.
            if (cursor != null && cursor.moveToNext()) oaid = cursor.getString(cursor.getColumnIndex("value"));
        } catch (RuntimeException ignored) {
            // provider gone
        }
    }

    private static String systemProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            // Any reflection failure yields an empty string, which makes supported false.
            return "";
        }
    }
}
