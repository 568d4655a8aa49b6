/*
 * Tests for AboutUsActivity cover the header text and icon, the rows that open a web page and
 * account cancellation, and the update dialog built from the backend's update info. In the second
 * test the update runs in a fixed order. The dialog button starts NotificationService, and the
 * test creates that service from the captured intent to run the download. The service then starts
 * an installer activity and records a completion flag in shared preferences, after which a second
 * showUpdateInfo installs the same file. The last test passes a forced UpdateInfo in directly,
 * with no backend running.
 */
package com.qb.camera.module.mine

import android.view.View
import android.widget.TextView
import bean.UpdateInfo
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.module.mine.ui.AboutUsActivity
import com.qb.camera.module.mine.ui.AccountCancelActivity
import com.shuyu.lpxja.R
import dialog.UpdateDialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.qb.camera.module.upgrade.NotificationService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import state.AppState

@RunWith(RobolectricTestRunner::class)
class AboutUsActivityTest : ScreenTest() {

    @Test
    fun showsIconVersionRowsAndTheUpdateOffer() {
        val backend = TestBackend.start()
        val activity = open(AboutUsActivity::class.java)
        val binding = activity.binding
        assertEquals("关于我们", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        // The app reports 1.0.0, older than the 1.1.0 the backend offers, which is why the update
        // dialog appears later.
        assertEquals("当前版本 V1.0.0", binding.aboutUsAppVersionTv.text.toString())
        // The icon loads asynchronously, so its drawable is polled.
        waitUntil { binding.aboutUsIv.drawable != null }

        binding.aboutUsPrivateTv.performClick()
        assertEquals(backend.url() + "pages/privacy_policy.html", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        binding.aboutUsAccountCancelTv.performClick()
        assertEquals(AccountCancelActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        binding.aboutUsUpdateTv.performClick()
        // The latest dialog is null until the update response arrives, hence the safe call in the
        // poll.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1. 新增老照片修复\n2. 修复已知问题", dialog.findViewById<TextView>(R.id.updateNotesTv).text.toString())
        assertEquals("1.1.0", AppState.updateInfo!!.version)
        // A normal update keeps its close button visible, unlike the forced case in the last test.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.updateCloseTv).visibility)
    }

    @Test
    fun theUpdateButtonDownloadsTheUpdateThenInstallsIt() {
        TestBackend.start()
        val activity = open(AboutUsActivity::class.java)
        activity.binding.aboutUsUpdateTv.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.updateTv).performClick()
        val app = RuntimeEnvironment.getApplication()
        val download = shadowOf(app).nextStartedService
        assertEquals(NotificationService::class.java.name, download.component!!.className)
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and delivers one start command by hand.
        Robolectric.buildService(NotificationService::class.java, download).create().startCommand(0, 1)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The flag is read from the private preferences file named update (mode 0), under a key
        // taken from a string resource.
        assertTrue(app.getSharedPreferences("update", 0).getBoolean(app.getString(R.string.download_complete_flag), false))

        activity.showUpdateInfo(AppState.updateInfo!!)
        // Once the flag is set, the dialog button opens the installer again, and the intent's data
        // must match the URI of the finished download.
        UpdateDialogManager.instance!!.dialog!!.findViewById<View>(R.id.updateTv).performClick()
        assertTrue(install.data.toString().endsWith("1.1.0.apk"))
        assertEquals(install.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun aForcedUpdateCannotBeDismissed() {
        // No TestBackend is started; the forced dialog comes only from showUpdateInfo.
        val activity = open(AboutUsActivity::class.java)
        activity.showUpdateInfo(UpdateInfo("2.0.0", true, "必须更新"))
        val dialog = UpdateDialogManager.instance!!.dialog
        assertNotNull(dialog)
        assertTrue(dialog!!.isShowing)
        // A forced update dialog cannot be cancelled and hides its close button.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.updateCloseTv).visibility)
    }
}
