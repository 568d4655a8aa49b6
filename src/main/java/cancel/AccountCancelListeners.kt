/*
 * Handles the account-cancellation screen's clicks: both buttons of the confirmation dialog and
 * the agreement link. Confirm sends the cancel request, and only its success clears the signed-in
 * user and local store and then replaces the cancellation screen with the success screen.
 */
package cancel

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import app.login.DialogClickListener
import app.util.AppUtils
import com.qb.camera.module.mine.ui.AccountCancelActivity
import com.qb.camera.module.mine.ui.AccountCancelSuccessActivity
import com.qb.camera.module.mine.ui.HtmlWebActivity
import com.shuyu.lpxja.R
import d0.AppDataStore
import network.ApiCallback
import network.ApiClient
import state.AppState
import toast.ToastUtils

/** "再想想": the dialog just closes. */
object CancelDialogText : DialogClickListener

/** "确认注销": the server cancels the account, the user is forgotten and the success screen opens. */
class DialogCallbackListener(private val activity: AccountCancelActivity) : DialogClickListener {
    override fun onConfirm() {
        // The result arrives asynchronously, and nothing changes locally until the server accepts
        // the request.
        ApiClient.Holder.instance.service().cancelAccount().schedule().subscribe(object : ApiCallback<Any>() {
            override fun onSuccess(data: Any?) {
                // User state is dropped before the success screen starts, so that screen opens
                // with no user set.
                AppState.userEntity = null
                AppDataStore.mmkv?.q()
                activity.startActivity(Intent(activity, AccountCancelSuccessActivity::class.java))
                // Finishing removes the cancellation screen from the back stack behind the success
                // screen.
                activity.finish()
            }

            // On failure the server message is shown and the local account state stays as it was.
            override fun onError(code: Int, msg: String?) {
                ToastUtils.show(msg)
            }
        })
    }
}

/** The account-cancellation agreement link. */
class PrivacyClickableSpan(private val activity: AccountCancelActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The agreement opens in the web screen, passed as title and url extras, with the title
        // taken from a string resource.
        activity.startActivity(Intent(activity, HtmlWebActivity::class.java).apply {
            putExtra("title", activity.getString(R.string.settings_account_cancel_privacy_text2))
            putExtra("url", AppUtils.getAccountCancelUrl())
        })
    }
}
