/*
 * Tests cover the account cancellation flow and what it does to the settings screen. The first
 * test registers a VIP user in TestBackend and hands the same user to AppState and AppDataStore.
 * It then checks the notice text, the agreement link span, the refusal while the box is unticked,
 * and the confirm dialog that deletes the user on the backend and clears AppState. The second
 * opens SettingActivity signed in, clears the user, and shows that leaving the success screen
 * turns the still-open settings screen to its logged-out view.
 */
package com.qb.camera.module.mine

import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.databinding.ActivityAccountCancelBinding
import com.qb.camera.databinding.ActivityAccountCancelSuccessBinding
import com.qb.camera.databinding.ActivitySettingBinding
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.mine.ui.AccountCancelActivity
import com.qb.camera.module.mine.ui.AccountCancelSuccessActivity
import com.qb.camera.module.mine.ui.SettingActivity
import com.shuyu.lpxja.R
import d0.AppDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import state.AppState

@RunWith(RobolectricTestRunner::class)
class AccountCancelTest : ScreenTest() {


    @Test
    fun cancelsTheAccountOnlyWithTheAgreementAccepted() {
        val backend = TestBackend.start()
        // addUser returns the token the backend accepts for that phone; the test keeps it to look
        // the user up again after cancellation.
        val token = backend.addUser("13800002222", true)
        val user = UserEntity(phone = "13800002222", token = token, vip = true, endDateTime = "2099-12-31 23:59:59")
        AppState.userEntity = user
        AppDataStore.mmkv!!.f(user)
        val activity = open(AccountCancelActivity::class.java)
        val binding = activity.binding as ActivityAccountCancelBinding
        val content = binding.accountCancelContentTv.text.toString()
        assertTrue(content.contains("注销照片相机账号后"))
        // The notice ends with the account status built from the user's end date, so the date
        // given above appears in it word for word.
        assertTrue(content.endsWith("当前账号状态：\n会员有效期至：2099-12-31 23:59:59"))

        val privacy = binding.choosePayPrivacyTv.text as Spanned
        val link = privacy.getSpans(0, privacy.length, ClickableSpan::class.java).single()
        assertEquals("《账户注销协议》", privacy.subSequence(privacy.getSpanStart(link), privacy.getSpanEnd(link)).toString())
        assertEquals(activity.getColor(R.color.color_0b81f9), privacy.getSpans(0, privacy.length, ForegroundColorSpan::class.java).single().foregroundColor)
        link.onClick(binding.choosePayPrivacyTv)
        assertEquals(backend.url() + "pages/account_cancel.html", shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        binding.agreeTv.performClick()
        assertEquals("请阅读并同意账户注销协议", ShadowToast.getTextOfLatestToast())
        // Without the agreement ticked, the button only shows a toast and no confirmation dialog
        // is created.
        assertNull(ShadowDialog.getLatestDialog())

        // Tapping the agreement text itself ticks the checkbox.
        binding.choosePayPrivacyTv.performClick()
        assertTrue(binding.choosePayCb.isChecked)
        // nextTap comes before the second tap on agreeTv, as it does before repeated taps in the
        // other tests.
        TestBackend.nextTap()
        binding.agreeTv.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确认账号注销", dialog.findViewById<TextView>(R.id.dialogTitleTv).text.toString())
        dialog.findViewById<View>(R.id.dialogConfirmTv).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(AccountCancelSuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Cancellation removes the user on both sides: the backend no longer knows the token and
        // AppState holds no user.
        assertNull(backend.user(token))
        assertNull(AppState.userEntity)
    }

    @Test
    fun theSuccessButtonFinishesAndTheSettingsShowLoggedOut() {
        AppState.userEntity = UserEntity(phone = "13800002222", token = "t")
        val settings = open(SettingActivity::class.java)
        val settingBinding = settings.binding as ActivitySettingBinding
        assertEquals(View.VISIBLE, settingBinding.tvSettingLoginName.visibility)

        // The settings screen stays open underneath while the user is cleared, and its views are
        // checked again after the success button.
        AppState.userEntity = null
        val success = open(AccountCancelSuccessActivity::class.java)
        (success.binding as ActivityAccountCancelSuccessBinding).agreeTv.performClick()
        assertTrue(success.isFinishing)
        assertEquals(View.VISIBLE, settingBinding.tvSettingPleaseLogin.visibility)
        assertFalse(settingBinding.tvSettingLoginName.visibility == View.VISIBLE)
    }
}
