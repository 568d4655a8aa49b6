package d0

import android.content.SharedPreferences
import app.login.GsonUtils
import com.qb.camera.module.home.model.bean.UserEntity

/** Objects are kept as JSON under their class name; strings under their own key. */
class KvStore(val prefs: SharedPreferences) {

    /** The object saved by f(), or null when there is none or it no longer parses. */
    fun <T> c(clazz: Class<T>): T? {
        val json = prefs.getString(clazz.name, null) ?: return null
        return try {
            GsonUtils.fromJson(json, clazz)
        } catch (e: RuntimeException) {
            null
        }
    }

    fun f(value: Any) {
        prefs.edit().putString(value.javaClass.name, GsonUtils.toJson(value)).apply()
    }

    fun d(key: String): String? = prefs.getString(key, null)

    /** Forgets the signed-in user; other settings such as privacy consent stay. */
    fun q() {
        prefs.edit().remove(UserEntity::class.java.name).apply()
    }
}
