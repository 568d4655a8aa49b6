package d0

import android.content.Context
import app.login.GsonUtils

/** The app's local key-value storage, opened by App.onCreate. */
object AppDataStore {

    @JvmStatic
    var mmkv: KvStore? = null

    /** Compression ceiling in KB; 0 means unset and callers fall back to 1024. */
    @JvmStatic
    var maxCompressSize: Int = 0

    fun init(context: Context) {
        mmkv = KvStore(context.getSharedPreferences("app_data", Context.MODE_PRIVATE))
    }

    fun getBoolean(key: String): Boolean = mmkv?.prefs?.getBoolean(key, false) ?: false

    fun put(key: String, value: Any) {
        val editor = mmkv?.prefs?.edit() ?: return
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, GsonUtils.toJson(value))
        }
        editor.apply()
    }
}
