package callbacks

import app.login.DialogClickListener
import com.qb.camera.databinding.ActivityFeedBackBinding
import com.qb.camera.module.mine.ui.FeedbackActivity

/** Refund confirmation "再想想": the dialog just closes. */
class RefundCancelListener(private val activity: FeedbackActivity) : DialogClickListener

/** Refund confirmation "确认退款": submits with the refund account as the contact. */
class RefundConfirmListener(
    private val activity: FeedbackActivity,
    private val account: String,
    private val tag: String,
) : DialogClickListener {
    override fun onConfirm() {
        val content = (activity.binding as ActivityFeedBackBinding).feedbackContentEt.text?.trim().toString()
        activity.submitFeedback(content, account, tag)
    }
}

/** The result dialog's button; kind 0 leaves the feedback screen. */
class ResultDialogConfirmListener(private val activity: FeedbackActivity, private val kind: Int) : DialogClickListener {
    override fun onConfirm() {
        if (kind == 0) activity.finish()
    }
}
