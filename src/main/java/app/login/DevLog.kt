/*
 * Logs through android.util.Log under one fixed tag; instance exposes the singleton to Java as a
 * field.
 */
package app.login

import android.util.Log

object DevLog {

    private const val TAG = "DevLog"

    @JvmField
    val instance: DevLog = this

    @JvmStatic
    fun logError(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun logInfo(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun logDebug(msg: String) {
        Log.d(TAG, msg)
    }
}
