/*
 * Checks connectivity through the application-wide App instance, so no Context parameter is
 * needed.
 */
package app.login

import android.content.Context
import android.net.ConnectivityManager
import com.qb.camera.App

object NetworkUtils {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the safe call yields null, which is not equal to true, so the
        // result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
