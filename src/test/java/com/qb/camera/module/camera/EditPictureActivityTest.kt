/*
 * Drives the picture-editing screen under Robolectric against a local test backend. Each test
 * first sets the signed-in user and the app config in AppState, then opens the screen through
 * openEdit, which waits until the feature picker shows its three entries. applyFeature ties each
 * tap to a new preview bitmap and a longer history, because the screen ignores taps while a result
 * is still loading. The tests cover free-use counting on the server and in AppState, undo, the
 * unsaved-exit dialog, a locked picker that sends the user to the pay page, demo pictures that
 * make no server calls, and reuse of the cached config while its version matches.
 */
package com.qb.camera.module.camera

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bean.DemoItem
import com.qb.camera.Pictures
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.nextTap
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.module.camera.ui.EditPictureActivity
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.widget.FeatureSelectView
import com.shuyu.lpxja.R
import d0.AppDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import state.AppConfig
import state.AppState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class EditPictureActivityTest : ScreenTest() {

    /**
     * A null demo opens a local media picture with "from" set to 1; a DemoItem is passed instead
     * with "from" set to 0. The method returns only after the picker list holds 3 children, which
     * every later position-based tap relies on.
     */
    private fun openEdit(demo: DemoItem? = null): EditPictureActivity {
        AppState.privacyAgreed = true
        val edit = open(EditPictureActivity::class.java) {
            if (demo == null) putExtra("imageMedia", Pictures.media(Pictures.jpeg("edit.jpg"))) else putExtra("demoEntity", demo)
            putExtra("categoryCode", "mhzp")
            putExtra("from", if (demo == null) 1 else 0)
        }
        waitUntil { picker(edit)?.mContentListRv?.childCount == 3 }
        return edit
    }

    /**
     * The nullable cast yields null until the picker is inflated into featureSelectFl, so
     * waitUntil can poll this safely.
     */
    private fun picker(edit: EditPictureActivity) = edit.binding.featureSelectFl.getChildAt(0) as FeatureSelectView?

    private fun EditPictureActivity.tapFeature(position: Int) {
        nextTap()
        picker(this)!!.mContentListRv!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Taps a feature and waits until the preview shows its picture: till then the screen ignores taps. */
    private fun EditPictureActivity.applyFeature(position: Int, historySize: Int) {
        // Waiting for a first preview makes `shown` a real bitmap. The identity check below (!==)
        // then proves that a new bitmap arrived.
        waitUntil { previewBitmap != null }
        val shown = previewBitmap
        tapFeature(position)
        waitUntil { imageHistory.size == historySize && previewBitmap !== shown }
    }

    @Test
    fun aFreeUseAppliesTheFeatureToTheUploadCountsItAndTheResultCanBeUndoneOrSaved() {
        val backend = TestBackend.start()
        val token = backend.addUser("13800007777", false)
        // The user starts with an empty counter and the config allows 2 free uses of "mhzp", so
        // the first application is free.
        AppState.userEntity = UserEntity(phone = "13800007777", token = token, counter = mutableMapOf())
        AppState.appConfig = AppConfig(freeCounts = mapOf("mhzp" to 2))
        Pictures.mediaStore(null, 0)
        val edit = openEdit()
        val contents = picker(edit)!!.mContentListRv!!
        // Positions 0 to 2 are the untouched original followed by two styles, in this order.
        assertEquals(listOf("原图", "日漫", "美漫"), (0 until 3).map { contents.getChildAt(it).findViewById<TextView>(R.id.contentTitleTv).text.toString() })
        assertFalse(picker(edit)!!.isVIP)
        // Waits for the source picture's upload and for the loading dialog to close before
        // interacting.
        waitUntil { backend.requests().contains("POST /file/upload") && ShadowDialog.getLatestDialog()?.isShowing != true }

        // Saving before any feature has been applied is refused with a toast.
        edit.binding.saveTv.performClick()
        assertEquals("请先选择一个功能", ShadowToast.getTextOfLatestToast())
        // A history of 2 means the original plus the first result.
        edit.applyFeature(1, 2)
        assertEquals(300, edit.previewBitmap!!.width)
        assertTrue(edit.imageHistory[1].startsWith(backend.url() + "files/r"))
        // The use is counted on the server and mirrored into the local user's counter, going from
        // 0 to 1.
        assertEquals(1, backend.user(token)["counter"].asJsonObject["mhzp"].asInt)
        assertEquals(1, AppState.userEntity!!.counter!!["mhzp"])

        nextTap()
        // Two more applications take the history to 4, yet only 2 usage posts exist in total, so
        // not every application is reported.
        edit.applyFeature(2, 3)
        edit.applyFeature(1, 4)
        assertEquals(2, backend.requests().count { it == "POST /feature/usage" })
        // Undo drops the newest entry, so the history goes from 4 to 3.
        edit.binding.repealBtn.performClick()
        assertEquals(3, edit.imageHistory.size)

        // Leaving with an unsaved result asks for confirmation. Confirming finishes the screen and
        // starts the save-result screen.
        edit.onBackPressed()
        assertEquals("还未保存，退出会丢失结果，您确定要退出吗？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogMessageTv).text.toString())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogConfirmTv).performClick()
        assertTrue(edit.isFinishing)
        assertEquals(SavePictureResultActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLockedPickerSendsToThePayPageWhileADemoNeedsNoServer() {
        val backend = TestBackend.start()
        // A counter of 2 against 2 free uses leaves nothing free, so the picker opens locked.
        AppState.userEntity = UserEntity(token = "t", counter = mutableMapOf("mhzp" to 2))
        AppState.appConfig = AppConfig(freeCounts = mapOf("mhzp" to 2))
        val locked = openEdit()
        assertTrue(picker(locked)!!.isVIP)
        locked.tapFeature(1)
        assertEquals(ChoosePayActivity::class.java.name, shadowOf(locked).nextStartedActivity.component!!.className)

        // The request log is reset here, so the request check at the end of this test concerns
        // only the demo run.
        backend.reset()
        val demo = openEdit(DemoItem(backend.url() + "img/FF0000-300x400.png"))
        demo.tapFeature(2)
        // After two idle seconds the history still holds only the demo's URL, and no upload or
        // usage post was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(demo.intent.getSerializableExtra("demoEntity").let { (it as DemoItem).imageUrl }), demo.imageHistory)
        assertFalse(backend.requests().any { it.startsWith("POST /feature/usage") || it.startsWith("POST /file/upload") })
    }

    @Test
    fun aCachedConfigServesWhileTheServersVersionMatches() {
        val backend = TestBackend.start()
        // Primes the cache with the "data" part of the server's config response, so the cached
        // version equals the server's.
        AppDataStore.put("CAMERA_CONFIG_KEY", java.net.URL(backend.url() + "config/get").readText().let {
            com.google.gson.JsonParser.parseString(it).asJsonObject["data"].toString()
        })
        backend.reset()
        openEdit()
        assertTrue(backend.requests().contains("GET /config/check?key=cameraConfig"))
        assertFalse(backend.requests().any { it.startsWith("GET /config/get") })

        // Rewriting the cached version from 3 to 2 makes it differ from the server's, so opening
        // the screen fetches the full config again.
        AppDataStore.put("CAMERA_CONFIG_KEY", AppDataStore.mmkv!!.d("CAMERA_CONFIG_KEY")!!.replace("\"version\":\"3\"", "\"version\":\"2\""))
        openEdit()
        assertTrue(backend.requests().contains("GET /config/get?key=cameraConfig"))
    }
}
