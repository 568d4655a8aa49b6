/*
 * Robolectric tests of the picture chooser, run with native graphics on a 400 by 900 dp screen
 * against the test backend and the media store from Pictures. They cover paging the album and its
 * demo header, and compressing pictures reached through document, media and download URIs. They
 * also cover routing a picked picture by its function and category extras, and the permission
 * header, camera entry and event-bus reactions. Screens are opened through ScreenTest.open, so
 * they are torn down after each test.
 */
package com.qb.camera.module.camera

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.luck.picture.lib.entity.LocalMedia
import com.qb.camera.Pictures
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.camera.ui.EditPictureActivity
import com.qb.camera.module.compose.ui.ComposePictureActivity
import com.qb.camera.module.compose.ui.HairPaintActivity
import com.qb.camera.module.compose.ui.LzpxfPictureActivity
import com.shuyu.lpxja.R
import event.ChooseAgainEvent
import event.ComposeDoneEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class ChoosePictureActivityTest : ScreenTest() {

    /**
     * Order matters here, because the permission request is compared to this array as a list.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun theAlbumLoadsByPagesAndAPictureGoesCompressedToTheEditor() {
        val backend = TestBackend.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        Pictures.mediaStore(Pictures.jpeg("album.jpg"), 61)
        val pick = open(ChoosePictureActivity::class.java) { putExtra("categoryCode", "mhzp") }
        // Waits for the first page of 60; onLoadMore then asks for the next page, which holds only
        // the 61st row.
        waitUntil { pick.adapter!!.data.size == 60 }
        pick.onLoadMore(pick.binding.pictureSrl)
        waitUntil { pick.adapter!!.data.size == 61 }
        waitUntil { pick.demoList.size == 2 }
        // The two demos come from the backend, which is why the request for code mhzp is checked.
        assertTrue(backend.requests().contains("GET /template/demos?code=mhzp"))
        val demos = pick.adapter!!.headerLayout!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.demoRv)
        waitUntil { demos.childCount == 2 }
        demos.getChildAt(0).performClick()
        val demo = shadowOf(pick).nextStartedActivity
        // A demo tap starts a screen with from 0 and the tapped demo as its demoEntity.
        assertEquals(0, demo.getIntExtra("from", -1))
        assertEquals(pick.demoList[0], demo.getSerializableExtra("demoEntity"))

        // Adapter position 0 is the header, so position 1 is the first album picture.
        pick.binding.choosePicRv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The editor starts only once compression has answered, so the test waits for it.
        waitUntil { shadowOf(pick).peekNextStartedActivity() != null }
        val edit = shadowOf(pick).nextStartedActivity
        assertEquals(EditPictureActivity::class.java.name, edit.component!!.className)
        assertEquals("mhzp", edit.getStringExtra("categoryCode"))
        val media = edit.getParcelableExtra<LocalMedia>("imageMedia")!!
        // The compressed copy lives under a compress directory, not at the album file's own path.
        assertTrue(media.compressPath.contains("/compress/"))
    }

    @Test
    fun aDocumentIsCompressedFromTheFileItNames() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        // the system's document providers, as DocumentsContract looks them up
        for (authority in listOf("com.android.providers.media.documents", "com.android.externalstorage.documents", "com.android.providers.downloads.documents")) {
            // Each authority gets both a provider entry and an intent filter for the documents
            // provider interface.
            shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply { packageName = app.packageName; name = authority; this.authority = authority })
            shadowOf(app.packageManager).addIntentFilterForProvider(ComponentName(app.packageName, authority), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        }
        val red = Pictures.jpeg("red.jpg", Color.RED)
        Pictures.mediaStore(Pictures.jpeg("grey.jpg", Color.GRAY), 1)
        // Row 0 is grey and row 1 is red, so the ids in image:1 and msf:1 must resolve to the red
        // picture.
        Pictures.MediaStoreProvider.rows.add(red)
        // The external-storage document names DCIM/red.jpg on the primary volume, so a copy is put
        // there.
        red.copyTo(File(Environment.getExternalStorageDirectory(), "DCIM/red.jpg"), true)
        // Four document URIs name the red picture: by media id, external path, download id and raw
        // path.
        for (document in listOf("providers.media.documents/document/image%3A1", "externalstorage.documents/document/primary%3ADCIM%2Fred.jpg",
                "providers.downloads.documents/document/msf%3A1", "providers.downloads.documents/document/raw%3A" + Uri.encode(red.path))) {
            var compressed: String? = null
            var done = false
            ChoosePictureActivity.CompressEngine().onStartCompress(app, arrayListOf(Uri.parse("content://com.android.$document"))) { _, path ->
                compressed = path
                done = true
            }
            waitUntil { done }
            val corner = BitmapFactory.decodeFile(compressed ?: error(document)).getPixel(10, 10)
            // JPEG shifts colours a little, so red is checked with thresholds, and a grey result
            // would fail.
            assertTrue(document, Color.red(corner) > 200 && Color.green(corner) < 50)
        }
        // a Uri with no file path behind it gives no compressed picture, and no crash
        var answered = false
        val shared = FileProvider.getUriForFile(app, "com.shuyu.lpxja.fileprovider", red)
        // A FileProvider URI has no file path behind it; the callback must still run, with a null
        // path.
        ChoosePictureActivity.CompressEngine().onStartCompress(app, arrayListOf(shared)) { _, path -> answered = path == null }
        waitUntil { answered }
    }

    @Test
    fun aPickedPictureIsRoutedByFunctionAndCategory() {
        TestBackend.start()
        val media = Pictures.media(Pictures.jpeg("route.jpg"))
        fun route(vararg extras: Pair<String, String>): ChoosePictureActivity {
            val pick = open(ChoosePictureActivity::class.java) { extras.forEach { putExtra(it.first, it.second) } }
            // Each route opens a fresh chooser and hands it the same picture with the argument 1.
            pick.handleSelectedMedia(media, 1)
            return pick
        }
        val again = route("function" to "again")
        // The function "again" returns the picture as this screen's result instead of starting
        // another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertEquals(media.path, shadowOf(again).resultIntent.getParcelableExtra<LocalMedia>("imageMedia")!!.path)
        // With no extras the picture goes to LzpxfPictureActivity, and categoryCode hfx sends it
        // to HairPaintActivity.
        assertEquals(LzpxfPictureActivity::class.java.name, shadowOf(route()).nextStartedActivity.component!!.className)
        assertEquals(HairPaintActivity::class.java.name, shadowOf(route("categoryCode" to "hfx")).nextStartedActivity.component!!.className)
        // The compose function starts ComposePictureActivity and passes the templateId on.
        val compose = shadowOf(route("function" to "compose", "templateId" to "t2")).nextStartedActivity
        assertEquals(ComposePictureActivity::class.java.name, compose.component!!.className)
        assertEquals("t2", compose.getStringExtra("templateId"))

        val finishing = open(ChoosePictureActivity::class.java)
        // A ChooseAgainEvent on the event bus closes an open chooser.
        EventBus.getDefault().post(ChooseAgainEvent())
        assertTrue(finishing.isFinishing)
    }

    @Test
    fun withoutPermissionTheHeaderAsksAndTheCameraEntryOpensTheCamera() {
        TestBackend.start()
        val pick = open(ChoosePictureActivity::class.java)
        val header = pick.adapter!!.headerLayout!!
        // Without storage permission, the header shows the hint and the no-permission block.
        assertEquals("允许照片相机访问相册，挑选照片开始制作", header.findViewById<TextView>(R.id.choosePicHintTv).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.demoNoPermissionLl).visibility)
        header.findViewById<View>(R.id.choosePicTv).performClick()
        // Tapping the header's choose button requests both storage permissions, in the order of
        // the array.
        assertEquals(storage.toList(), shadowOf(pick).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(pick).clearNextStartedActivities()

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, *storage)
        TestBackend.nextTap() // PictureSelector ignores taps within 600 ms of the clock's start
        pick.binding.title.toolbarCamera.performClick()
        TestBackend.nextTap()
        // With camera and storage granted, the toolbar camera button starts an image capture
        // intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(pick).nextStartedActivity.action)

        val fromCamera = open(ChoosePictureActivity::class.java) { putExtra("from", 1) }
        fromCamera.checkCameraPermission()
        TestBackend.nextTap()
        // A chooser opened with from 1 finishes once checkCameraPermission runs.
        assertTrue(fromCamera.isFinishing)

        EventBus.getDefault().post(ComposeDoneEvent())
        // A ComposeDoneEvent marks the first chooser for refresh.
        assertTrue(pick.isRefresh)
    }
}
