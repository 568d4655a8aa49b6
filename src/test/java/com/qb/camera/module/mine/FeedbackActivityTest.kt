/*
 * Tests for FeedbackActivity's form cover the topic grid, the checks on content and phone number,
 * the submission that reaches TestBackend, and the refund variant shown only to some users.
 * openWith sets AppState.userEntity before opening the screen and then drains the main looper, so
 * the grid is bound before menu reads it. menu pairs each cell's visible title with its adapter
 * item's selected flag. tapMenu clicks a cell by adapter position and drains the looper again so
 * the new selection is visible.
 */
package com.qb.camera.module.mine

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.nextTap
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.databinding.ActivityFeedBackBinding
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.mine.ui.FeedbackActivity
import com.shuyu.lpxja.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import state.AppState

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest : ScreenTest() {


    private fun openWith(user: UserEntity?): Pair<FeedbackActivity, ActivityFeedBackBinding> {
        AppState.userEntity = user
        val activity = open(FeedbackActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        return activity to (activity.binding as ActivityFeedBackBinding)
    }

    /**
     * Child index and adapter position are used as the same index, so every grid item must be laid
     * out.
     */
    private fun ActivityFeedBackBinding.menu(): List<Pair<String, Boolean>> =
        (0 until gvMenu.childCount).map {
            val title = gvMenu.getChildAt(it).findViewById<TextView>(R.id.tvTitle)
            title.text.toString() to ((gvMenu.adapter as com.qb.camera.module.mine.adapter.GuestionGridAdapter).data[it].selected)
        }

    private fun ActivityFeedBackBinding.tapMenu(position: Int) {
        gvMenu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of that view in the latest dialog, or null while the latest dialog (such as the loading one) has none. */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun refusesIncompleteFormsAndSubmitsTheSelectedTopic() {
        val backend = TestBackend.start()
        // The copy button puts whatever networkStatus holds on the clipboard, as checked at the
        // end of the test.
        AppState.networkStatus = "service@example.com"
        val (activity, binding) = openWith(null)
        // The first topic is selected by default, and selection is exclusive: picking one clears
        // the others.
        assertEquals(listOf("功能建议" to true, "闪退/崩溃" to false, "其他" to false), binding.menu())
        binding.tapMenu(1)
        assertEquals(listOf("功能建议" to false, "闪退/崩溃" to true, "其他" to false), binding.menu())

        binding.submitTv.performClick()
        assertEquals("请描述您遇到的问题或建议", ShadowToast.getTextOfLatestToast())
        binding.feedbackContentEt.setText("保存时闪退")
        // Ten digits fail the phone check; eleven digits pass on the next attempt.
        binding.feedbackPhoneEt.setText("1380000333")
        // nextTap comes before each repeated tap on submitTv.
        nextTap()
        binding.submitTv.performClick()
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast())
        binding.feedbackPhoneEt.setText("13800003333")
        nextTap()
        binding.submitTv.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "提交成功" }
        val sent = backend.feedbacks().single()
        assertEquals("13800003333", sent["contact"].asString)
        assertEquals("保存时闪退", sent["content"].asString)
        // The topic is sent as a code rather than its title; the second entry gives code_crash.
        assertEquals("code_crash", sent["tag"].asString)
        assertEquals("您的问题提交成功", dialogText(R.id.dialogTitleTv))
        // The success dialog has only a confirm button, and confirming finishes the activity.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogCancelTv).visibility)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogConfirmTv).performClick()
        assertTrue(activity.isFinishing)

        // The copy row is tapped after the activity is finishing, and its click still reaches the
        // clipboard.
        binding.tvEmailCopy.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("service@example.com", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun refundIsOfferedOnlyToUsersAllowedItAndAsksForTheAccount() {
        // Opened before any backend is running, the email row shows the error text instead of an
        // address.
        assertEquals("网络异常", openWith(UserEntity(token = "t")).second.tvEmail.text.toString())

        val backend = TestBackend.start()
        val (_, binding) = openWith(UserEntity(token = "t", showRefundBtn = true))
        // showRefundBtn inserts the refund topic as the third entry, pushing the last topic to
        // fourth.
        assertEquals(listOf("功能建议", "闪退/崩溃", "申请退款", "其他"), binding.menu().map { it.first })
        binding.tapMenu(2)
        // Choosing refund swaps the contact section for the refund section, which has its own
        // phone field, etPhone2.
        assertEquals(View.VISIBLE, binding.refundLl.visibility)
        assertEquals(View.GONE, binding.contactLl.visibility)

        binding.etPhone2.setText("1380000444")
        binding.submitTv.performClick()
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast())
        binding.etPhone2.setText("13800004444")
        nextTap()
        binding.submitTv.performClick()
        // A refund asks for confirmation first, and the feedback is posted only after the confirm
        // button.
        assertEquals("确认申请退款", dialogText(R.id.dialogTitleTv))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogConfirmTv).performClick()
        waitUntil { backend.feedbacks().isNotEmpty() }
        assertEquals("apply_refund", backend.feedbacks().single()["tag"].asString)
        assertEquals("13800004444", backend.feedbacks().single()["contact"].asString)
        // The result dialog becomes the latest dialog only once the request has finished, so its
        // title is polled.
        waitUntil { dialogText(R.id.dialogTitleTv) == "您的退款申请已提交" }
    }
}
