/*
 * Checks the server for an update to the installed versionName and routes the answer to the view.
 */
package presenter

import bean.UpdateInfo
import com.qb.camera.App
import com.qb.camera.module.base.BasePresenter
import contract.UpdateView
import network.ApiCallback
import network.ApiClient
import toast.ToastUtils

class AboutUsPresenter : BasePresenter<UpdateView>() {

    /** Asks the server for a newer version than this one; an offer goes to the view. */
    fun checkUpdate() {
        val app = App.instance
        // A null versionName is sent as an empty string.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        ApiClient.Holder.instance.service().checkUpdate(version).schedule().subscribe(object : ApiCallback<UpdateInfo>() {
            override fun onSuccess(data: UpdateInfo?) {
                val view = view ?: return
                // An empty answer means no update and only toasts a fixed message; nothing runs
                // here once the view is detached.
                if (data == null) ToastUtils.show("已是最新版本") else view.showUpdateInfo(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.showError()
                ToastUtils.show(msg)
            }
        })
    }
}
