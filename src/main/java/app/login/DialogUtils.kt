package app.login

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.qb.camera.module.home.model.bean.UserEntity
import com.shuyu.lpxja.R
import state.AppState

object DialogUtils {

    /** Title, message and two buttons; the left one cancels, the right one confirms. */
    @JvmStatic
    fun showConfirmDialog(
        activity: Activity, title: String, message: String, cancelText: String, confirmText: String,
        listener: DialogClickListener,
    ): Dialog = show(activity, arrayOf(title, message, cancelText, confirmText), listener, listener)

    /** texts: title, message, cancel text, confirm text. */
    @JvmStatic
    fun showConfirmDialog(
        activity: Activity, texts: Array<String>, cancel: DialogClickListener, confirm: DialogClickListener,
    ): Dialog = show(activity, texts, cancel, confirm)

    /** As showConfirmDialog; an empty cancel text leaves only the confirm button. */
    @JvmStatic
    fun showResultDialog(
        activity: Activity, texts: Array<String>, cancel: DialogClickListener?, confirm: DialogClickListener,
    ): Dialog = show(activity, texts, cancel, confirm)

    /**
     * Right after a purchase (AppState.sellPrice is set by the pay page) a new member hears it once;
     * confirming goes on with what the screen was doing.
     */
    @JvmStatic
    fun showVipPaySuccessDialog(activity: Activity, user: UserEntity, onConfirm: () -> Unit) {
        if (AppState.sellPrice == null || !user.vip) return
        AppState.sellPrice = null
        val texts = arrayOf(
            activity.getString(R.string.vip_pay_success_title),
            activity.getString(R.string.vip_pay_success_text, user.endDateTime ?: ""), "",
            activity.getString(R.string.vip_pay_success_confirm_text),
        )
        show(activity, texts, null, object : DialogClickListener {
            override fun onConfirm() = onConfirm()
        })
    }

    private fun show(
        activity: Activity, texts: Array<String>, cancel: DialogClickListener?, confirm: DialogClickListener,
    ): Dialog {
        val dialog = Dialog(activity, R.style.CommonDialog)
        dialog.setContentView(R.layout.dialog_common)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.dialogTitleTv).text = texts[0]
        dialog.findViewById<TextView>(R.id.dialogMessageTv).text = texts[1]
        dialog.findViewById<TextView>(R.id.dialogCancelTv).apply {
            text = texts[2]
            visibility = if (texts[2].isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
                cancel?.onCancel()
            }
        }
        dialog.findViewById<TextView>(R.id.dialogConfirmTv).apply {
            text = texts[3]
            setOnClickListener {
                dialog.dismiss()
                confirm.onConfirm()
            }
        }
        dialog.show()
        return dialog
    }
}
