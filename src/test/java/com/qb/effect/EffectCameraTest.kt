/*
 * Tests for BeautyAndStickerActivity cover its sticker board, deep-link extras, pinch zoom and
 * shutter, and the last test checks CameraButton on its own. Native graphics mode lets that last
 * test draw the button into a bitmap and read real pixels. openCamera passes category and item
 * indices as string extras and waits until the board's current page, reached through page, has
 * bound at least one sticker. tapSticker then clicks a bound cell by position, and touch builds
 * single-pointer events by hand.
 */
package com.qb.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.qb.camera.Pictures
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.effect.ui.BeautyAndStickerActivity
import com.qb.effect.ui.StickerFragment
import com.qb.effect.view.CameraButton
import com.shuyu.lpxja.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class EffectCameraTest : ScreenTest() {

    private fun openCamera(categoryIndex: String? = null, itemIndex: String? = null): BeautyAndStickerActivity {
        val camera = open(BeautyAndStickerActivity::class.java) {
            putExtra("categoryIndex", categoryIndex)
            putExtra("itemIndex", itemIndex)
        }
        // The sticker list comes from the backend, so the poll waits for bound cells; a null
        // anywhere in the chain counts as not ready.
        waitUntil { page(camera)?.recyclerView?.childCount?.let { it > 0 } == true }
        return camera
    }

    private fun page(camera: BeautyAndStickerActivity) = camera.tabBoardFragment?.pagerAdapter?.getCurrentFragment() as StickerFragment?

    private fun BeautyAndStickerActivity.tapSticker(position: Int) =
        page(this)!!.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Both event times are now and the point is (40, 40), which lies inside a button laid out at
     * 150 by 150.
     */
    private fun touch(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 40f, 40f, 0))

    @Test
    fun aChosenStickersMaterialIsFetchedAndAppliedAsItsTagsSay() {
        val backend = TestBackend.start()
        val camera = openCamera()
        camera.tapSticker(0)
        // Choosing the first sticker fetches material m_cat from the backend, adds it as a node
        // and gives it a height of 160.
        waitUntil { camera.appliedSticker?.name == "猫耳" }
        assertTrue(backend.requests().contains("GET /materials/m_cat"))
        assertTrue("m_cat" in camera.effectManager.nodes)
        assertEquals(160f, camera.effectManager.getValue("m_cat", "height"))
        assertEquals(null, camera.pendingSticker)
        // Applying hides the board and points stickerPath at the material; this sticker adds no
        // shuiyin_en node and keeps the shutter visible.
        waitUntil { camera.tabBoardFragment!!.isHidden && camera.effectManager.stickerPath?.endsWith("m_cat") == true }
        assertFalse("shuiyin_en" in camera.effectManager.nodes)
        assertEquals(View.VISIBLE, camera.captureButton.visibility)

        camera.tapSticker(2)
        waitUntil { camera.appliedSticker?.name == "漫画脸" }
        // The third sticker hides the shutter and adds a shuiyin_en node whose save value is 0.
        assertEquals(View.GONE, camera.captureButton.visibility)
        assertTrue("shuiyin_en" in camera.effectManager.nodes)
        assertEquals(0f, camera.effectManager.getValue("shuiyin_en", "save"))
        assertEquals(View.GONE, camera.findViewById<View>(R.id.effectLoadingPb).visibility)
    }

    @Test
    fun aDeepLinkPicksItsStickerAndAMissingMaterialIsReported() {
        TestBackend.start()
        // Extras "1" and "0" select the second tab and its first sticker, which is applied without
        // any tap.
        val camera = openCamera("1", "0")
        waitUntil { camera.appliedSticker?.name == "新年" }
        assertEquals(1, camera.tabBoardFragment!!.viewPager!!.currentItem)
        assertEquals(0, page(camera)!!.selectedPosition)

        camera.tapSticker(1)
        // A material the backend cannot supply leaves the previous sticker applied and the spinner
        // hidden, and the error appears as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "NETWORK_ERROR" }
        assertEquals("新年", camera.appliedSticker!!.name)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.effectLoadingPb).visibility)
    }

    @Test
    fun pinchingZoomsThePreview() {
        TestBackend.start()
        val camera = openCamera()
        val preview = camera.findViewById<View>(R.id.effectPreview)
        val time = SystemClock.uptimeMillis()
        // Two finger pointers with ids 0 and 1 sit at y = 300, each spread px either side of x =
        // 200, so a spread of 50 puts them at 150 and 250.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun event(action: Int, pointers: Int, spread: Float) = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, pointers, props,
            Array(2) { MotionEvent.PointerCoords().apply { x = 200f + (if (it == 0) -spread else spread); y = 300f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 50f))
        // The second finger's down event carries pointer index 1 in the action bits.
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 50f))
        // The fingers move from 100 px apart to 320 px apart, an outward pinch that must raise the
        // zoom above 1.
        for (spread in listOf(80f, 120f, 160f)) preview.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2, spread))
        waitUntil { camera.effectManager.zoom > 1f }
    }

    @Test
    fun theShutterTakesAPhotoOnATapAndRecordsWhileHeld() {
        TestBackend.start()
        Pictures.mediaStore(null, 0)
        val camera = openCamera()
        val shutter = camera.captureButton as CameraButton
        touch(shutter, MotionEvent.ACTION_DOWN)
        touch(shutter, MotionEvent.ACTION_UP)
        // 400 ms of looper time after a quick tap is enough for it to count as a photo and open
        // the save result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(SavePictureResultActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)

        touch(shutter, MotionEvent.ACTION_DOWN)
        // Holding for 700 ms turns the press into a long press, which starts recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertTrue(shutter.longPressed)
        touch(shutter, MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idle()
        val path = camera.outputInfo!!.path
        assertTrue(java.io.File(path).length() > 0)
        assertEquals("视频已保存：$path", ShadowToast.getTextOfLatestToast())
        // Releasing ends the recording, writes a non-empty file, reports its path in a toast and
        // finishes the camera.
        assertTrue(camera.isFinishing)
    }

    @Test
    fun theShutterMeasuresItsDefaultsReadsItsStyleAndResetsAnEarlyRelease() {
        val context = RuntimeEnvironment.getApplication()
        val plain = CameraButton(context)
        plain.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // With no attributes and an unspecified measure spec, these are the default radii and
        // stroke width, and the progress settings are a duration of 10000 and a start angle of
        // 270.
        assertEquals(listOf(60, 75, 45, 30, 9), listOf(plain.initialRadius, plain.targetRadius, plain.pointStartRadius, plain.pointEndRadius, plain.strokeWidth))
        assertEquals(10000 to 270, plain.progressDuration to plain.startAngle)

        // The attributes override the background duration, point colour and stroke width; 12px
        // gives a stroke width of 12.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.record_bg_duration, "800")
            .addAttribute(R.attr.record_point_color, "#FFFF0000")
            .addAttribute(R.attr.record_progress_stroke_width, "12px")
            .build()
        val styled = CameraButton(context, attrs)
        assertEquals(Triple(800L, 0xFFFF0000.toInt(), 12), Triple(styled.backgroundDuration, styled.pointColor, styled.strokeWidth))

        plain.layout(0, 0, 150, 150)
        // An immediate release resets progress to 0 and the background radius to its initial 60.
        touch(plain, MotionEvent.ACTION_DOWN)
        touch(plain, MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, plain.progress)
        assertEquals(60f, plain.backgroundRadius)
        // A press held through an idle looper runs the animations to their end: full progress and
        // the target radius of 75.
        touch(plain, MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(plain.maxProgress, plain.progress)
        assertEquals(75f, plain.backgroundRadius)

        // in a wider view the ring stays a circle round the centre and does not reach the side
        val wide = CameraButton(context)
        // At exactly 300 by 150 the centre is (150, 75), and the ring is sized by the 150 height,
        // not the width.
        wide.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY))
        wide.layout(0, 0, 300, 150)
        wide.progress = wide.maxProgress
        val drawn = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888)
        wide.draw(Canvas(drawn))
        // Pixel (79, 75) is 71 px left of the centre, on the full ring's stroke, while (4, 75)
        // near the side stays transparent (0).
        assertEquals(wide.progressColor, drawn.getPixel(79, 75))
        assertEquals(0, drawn.getPixel(4, 75))
    }
}
