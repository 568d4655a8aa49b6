/*
 * Exercises the save-result screen under Robolectric for a saved picture, a picture reached
 * through a content URI, a video, and offline or failing-server starts. Each test starts the test
 * backend and opens the activity with result_file_path and result_file_type extras, or with an
 * intent built by createIntent. The tests then read the activity's binding, the intents it starts
 * and the toasts it shows. The video test counts live threads named "VideoPlayer" to follow the
 * player's lifecycle across surface events.
 */
package com.qb.camera.module.camera

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.view.View
import androidx.core.content.FileProvider
import com.qb.camera.Pictures
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.nextTap
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.camera.module.home.ui.MainActivity
import d0.AppDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SavePictureResultActivityTest : ScreenTest() {

    @Test
    fun showsTheSavedPictureSharesItAndGoesOnMaking() {
        TestBackend.start()
        val file = Pictures.jpeg("saved.jpg")
        // Type 1 is shown in the image view here, while type 2 in the video test goes through the
        // texture view.
        val result = open(SavePictureResultActivity::class.java) {
            putExtra("result_file_path", file.path)
            putExtra("result_file_type", 1)
        }
        val binding = result.binding
        waitUntil { binding.savePicHeader.imgResultPict.drawable != null }
        assertEquals("照片已保存到相册", binding.savePicHeader.hintTv.text.toString())
        // Opening the screen also stores the common config, which includes a "homeConfig" entry.
        assertTrue(AppDataStore.mmkv!!.d("COMMON_CONFIG_KEY")!!.contains("homeConfig"))

        // Sharing starts a chooser whose wrapped send intent targets one app package and carries
        // the saved file's URI as EXTRA_STREAM.
        binding.continueSharePanel.shareWechatTv.performClick()
        val chooser = shadowOf(result).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.tencent.mm", send.`package`)
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("saved.jpg"))

        nextTap()
        binding.continueSharePanel.continueMakeTv.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        assertTrue(result.isFinishing)
    }

    @Test
    fun aUriWithNoFilePathBehindItFallsBackToItsOwnPath() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        // the file provider answers a row without a data column
        val uri = FileProvider.getUriForFile(app, "com.shuyu.lpxja.fileprovider", Pictures.jpeg("shared.jpg"))
        // The URI comes from FileProvider, so the query has no data column and filePath falls back
        // to uri.path.
        val result = open(SavePictureResultActivity.createIntent(app, uri)) as SavePictureResultActivity
        assertEquals(uri.path, result.filePath)
    }

    @Test
    fun theVideoStopsWithItsSurfaceAndPlaysAgainWhenTheSurfaceReturns() {
        TestBackend.start()
        // The player is shadowed, so 16 zero bytes are enough. addMediaInfo registers a 1000 ms
        // duration with no preparation delay for this path.
        val video = File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val result = open(SavePictureResultActivity::class.java) {
            putExtra("result_file_path", video.path)
            putExtra("result_file_type", 2)
        }
        val texture = result.binding.savePicHeader.resultTextureView
        waitUntil { texture.surfaceTextureListener != null }
        // Snapshotting the existing threads lets players() count only live "VideoPlayer" threads
        // started during this test.
        val before = Thread.getAllStackTraces().keys
        fun players() = Thread.getAllStackTraces().keys.filter { it.name == "VideoPlayer" && it.isAlive && it !in before }
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        waitUntil { players().size == 1 }
        // Destroying the surface must end the player thread within the 2 s join, and a new surface
        // must start exactly one new thread.
        texture.surfaceTextureListener!!.onSurfaceTextureDestroyed(SurfaceTexture(0))
        players().forEach { it.join(2000) }
        assertEquals(0, players().size)
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        waitUntil { players().size == 1 }
    }

    @Test
    fun offlineItShowsTheOfflineStateAndAFailingServerTheErrorState() {
        TestBackend.start()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // A null active network makes the screen take its offline path: the no-network view and
        // the disconnected toast.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = open(SavePictureResultActivity::class.java)
        assertEquals(View.VISIBLE, offline.binding.noNetworkLl.visibility)
        assertEquals("网络已断开，请检查网络设置", ShadowToast.getTextOfLatestToast())

        shadowOf(connectivity).setActiveNetworkInfo(online)
        // Points the server at port 1 on localhost, where the connection is expected to fail. The
        // screen then hides the share panel without showing the offline view.
        app.util.AppUtils.serverUrl = "http://127.0.0.1:1/"
        val failing = open(SavePictureResultActivity::class.java)
        waitUntil { failing.binding.continueSharePanel.root.visibility == View.GONE }
        assertEquals(View.GONE, failing.binding.noNetworkLl.visibility)
    }
}
