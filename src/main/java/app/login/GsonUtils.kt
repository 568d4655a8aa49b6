/*
 * Shares one Gson instance for JSON conversion, reachable from Java as static members.
 */
package app.login

import com.google.gson.Gson

object GsonUtils {

    @JvmField
    val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)
}
