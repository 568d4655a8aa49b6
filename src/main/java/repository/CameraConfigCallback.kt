/*
 * Forwards a config check result to ConfigCallback.onChecked, and any failure to onFailed, with
 * its code and message dropped.
 */
package repository

import config.ConfigCheckResult
import mvp.ConfigCallback
import network.ApiCallback

class CameraConfigCallback(private val callback: ConfigCallback) : ApiCallback<ConfigCheckResult>() {

    override fun onSuccess(data: ConfigCheckResult?) = callback.onChecked(data)

    override fun onError(code: Int, msg: String?) = callback.onFailed()
}
