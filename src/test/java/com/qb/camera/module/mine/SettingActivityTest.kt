/*
 * Tests for SettingActivity cover its signed-in and signed-out states, one-tap sign-in with the
 * SIM's line number, logout, and the rows that open other pages or the update dialog.
 * setPhoneNumber sets the line number that the shadowed TelephonyManager reports. The sign-in test
 * expects exactly that number to come back as the user's phone. Results are read back through the
 * views, AppDataStore and TestBackend's request log, whose entries read as a method followed by a
 * path.
 */
package com.qb.camera.module.mine

import android.content.Context
import android.graphics.Color
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.databinding.ActivitySettingBinding
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.mine.ui.AccountCancelActivity
import com.qb.camera.module.mine.ui.HtmlWebActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import state.AppState

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest : ScreenTest() {


    private fun setPhoneNumber(number: String?) {
        val telephony = RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setLine1Number(number)
    }

    @Test
    fun signsInWithTheSimNumberThenLogsOut() {
        val backend = TestBackend.start()
        setPhoneNumber("13800001111")
        val activity = open(SettingActivity::class.java)
        val binding = activity.binding as ActivitySettingBinding
        assertEquals("设置", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertEquals("当前版本 V1.0.0", binding.settingAppVersionTv.text.toString())

        // logged out: please-login shows, logout is grey and inert
        assertEquals(View.VISIBLE, binding.tvSettingPleaseLogin.visibility)
        assertEquals(View.GONE, binding.tvSettingLoginName.visibility)
        assertEquals(Color.parseColor("#4b000000"), binding.settingLogout.currentTextColor)
        binding.settingLogout.performClick()

        binding.settingLoginTv.performClick()
        // Sign-in goes through the backend, so the name row is polled.
        waitUntil { binding.tvSettingLoginName.visibility == View.VISIBLE }
        assertEquals("13800001111", binding.tvSettingLoginName.text.toString())
        assertEquals(View.GONE, binding.tvSettingPleaseLogin.visibility)
        assertEquals("13800001111", AppDataStore.mmkv!!.c(UserEntity::class.java)!!.phone)
        // The earlier click on the grey logout row sent no logout request.
        assertFalse(backend.requests().contains("POST /user/logout"))

        binding.settingLogout.performClick()
        // The stored user is gone right after the click, while the logout request and the view
        // change arrive later and are polled.
        assertNull(AppDataStore.mmkv!!.c(UserEntity::class.java))
        waitUntil { backend.requests().contains("POST /user/logout") }
        waitUntil { binding.tvSettingPleaseLogin.visibility == View.VISIBLE }
        assertEquals(View.GONE, binding.tvSettingLoginName.visibility)
    }

    @Test
    fun withoutANumberNoSignInIsAttempted() {
        val backend = TestBackend.start()
        // With no line number the screen shows a toast and sends no request whose path contains
        // login.
        setPhoneNumber(null)
        val binding = open(SettingActivity::class.java).binding as ActivitySettingBinding
        binding.settingLoginTv.performClick()
        assertEquals("一键登录失败，请确认本机号码", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests().none { it.contains("login") })
    }

    @Test
    fun aSessionWithoutPhoneIsNotLoggedIn() {
        // A token without a phone number does not count as signed in, so account cancellation is
        // refused with a toast and no activity starts.
        AppState.userEntity = UserEntity(token = "t1")
        val activity = open(SettingActivity::class.java)
        assertFalse(activity.isLoggedIn())
        (activity.binding as ActivitySettingBinding).settingAccountCancelTv.performClick()
        assertEquals("您还未注册账号", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rowsOpenThePagesTheCancellationAndTheUpdateOffer() {
        val backend = TestBackend.start()
        AppState.userEntity = UserEntity(phone = "13800001111", token = backend.addUser("13800001111", false))
        val activity = open(SettingActivity::class.java)
        val binding = activity.binding as ActivitySettingBinding

        binding.settingUserPrivateTv.performClick()
        val agreement = shadowOf(activity).nextStartedActivity
        assertEquals(HtmlWebActivity::class.java.name, agreement.component!!.className)
        assertEquals("用户协议", agreement.getStringExtra("title"))
        // Web pages open in HtmlWebActivity with a title extra and a URL under the backend's base
        // URL.
        assertEquals(backend.url() + "pages/user_agreement.html", agreement.getStringExtra("url"))
        binding.settingPrivateTv.performClick()
        assertEquals(backend.url() + "pages/privacy_policy.html", shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        binding.settingAccountCancelTv.performClick()
        assertEquals(AccountCancelActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        binding.settingUpdateTv.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 V1.1.0", dialog.findViewById<TextView>(R.id.updateVersionTv).text.toString())
        // The update check sends the current version as a query parameter.
        assertTrue(backend.requests().contains("GET /app/update?version=1.0.0"))
        // The close button dismisses a non-forced update dialog.
        dialog.findViewById<View>(R.id.updateCloseTv).performClick()
        assertFalse(dialog.isShowing)
    }
}
