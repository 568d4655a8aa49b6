/*
 * Covers the compose-related screens under Robolectric against a local test backend. These are
 * template cut-out composing, old-photo repair, the hair screen, the photo-repair intro and the
 * template category list. member registers a user on the backend with or without VIP and puts it
 * into AppState. Most tests first open a screen as a guest or non-member, expecting
 * ChoosePayActivity, and then as a member, expecting the picker or the save-result screen.
 * startedClass pops the next started activity from the Robolectric shadow, so each call consumes
 * one recorded start.
 */
package com.qb.camera.module.compose

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.drawable.ClipDrawable
import android.view.MotionEvent
import android.view.View
import com.qb.camera.Pictures
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.nextTap
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.databinding.ActivityComposePictureBinding
import com.qb.camera.databinding.ActivityLzpxfPictureBinding
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.camera.module.compose.ui.ComposePictureActivity
import com.qb.camera.module.compose.ui.HairPaintActivity
import com.qb.camera.module.compose.ui.LzpxfPictureActivity
import com.qb.camera.module.compose.ui.PhotoRepairActivity
import com.qb.camera.module.compose.ui.TemplateCategoryActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.shuyu.lpxja.R
import d0.AppDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import state.AppState

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class ComposeFlowsTest : ScreenTest() {

    /**
     * A VIP user gets an end date far in the future, while a non-VIP user gets none.
     */
    private fun member(backend: backend.BackendServer, vip: Boolean) {
        AppState.privacyAgreed = true
        AppState.userEntity = UserEntity(phone = "13800008888", token = backend.addUser("13800008888", vip), vip = vip,
            endDateTime = if (vip) "2099-12-31 23:59:59" else null)
    }

    private fun startedClass(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun aMemberIsCutOutPlacedOnTheTemplateAndSavedAsA3To4Picture() {
        val backend = TestBackend.start()
        member(backend, true)
        // The later save writes into this media store, and its last row is decoded below.
        Pictures.mediaStore(null, 0)
        val compose = open(ComposePictureActivity::class.java) {
            putExtra("imageMedia", Pictures.media(Pictures.jpeg("person.jpg")))
            putExtra("templateId", "t1")
            // The empty category id reappears as "categoryId=" in the template request checked
            // below.
            putExtra("templateCategoryId", "")
        }
        val binding = compose.binding as ActivityComposePictureBinding
        // The longer 10 s wait covers both the cut-out piece and the template background.
        waitUntil(10000) { !binding.layoutCompose.isEmpty() && binding.layoutCompose.getBackgroundBitmap() != null }
        assertTrue(backend.requests().contains("GET /template/info?templateId=t1&categoryId="))
        assertEquals(View.GONE, binding.loadLl.visibility)
        assertEquals(View.VISIBLE, compose.findViewById<View>(R.id.operateHelpTv).visibility)
        // The help overlay is shown on first use, and its flag is persisted.
        assertTrue(AppDataStore.getBoolean("COMPOSE_FIRST_HELP"))
        val piece = binding.layoutCompose.getImageViews().single()
        // ushr 24 extracts the ARGB alpha, and 0 at pixel (2,2) shows that the cut-out is
        // transparent near its corner.
        assertEquals(0, piece.getCurrentBitmap().getPixel(2, 2) ushr 24)

        compose.findViewById<View>(R.id.operateMirrorTv).performClick()
        assertTrue(piece.getMirror())
        // Reset clears the mirror flag that the mirror button had set.
        compose.findViewById<View>(R.id.operateResetTv).performClick()
        assertFalse(piece.getMirror())

        binding.saveBtn.performClick()
        val saved = BitmapFactory.decodeFile(Pictures.MediaStoreProvider.rows.last().path)
        // The save renders at 1080x1440, which is the 3:4 ratio named in the test.
        assertEquals(1080 to 1440, saved.width to saved.height)
        assertEquals(SavePictureResultActivity::class.java.name, startedClass(compose))
        assertTrue(compose.isFinishing)
    }

    @Test
    fun withoutMembershipOrFreeUseTheComposerSendsToThePayPageAndCanPickAgain() {
        val backend = TestBackend.start()
        member(backend, false)
        val compose = open(ComposePictureActivity::class.java) {
            putExtra("imageMedia", Pictures.media(Pictures.jpeg("person.jpg")))
            putExtra("templateId", "t2")
        }
        val binding = compose.binding as ActivityComposePictureBinding
        // A non-member without free use is sent to the pay page at once, and that intent carries
        // "from" = 2.
        assertEquals(2, shadowOf(compose).nextStartedActivity.getIntExtra("from", 0))
        assertEquals(View.VISIBLE, binding.imgCenterAddPerson.visibility)
        binding.saveTv.performClick()
        assertEquals("请先添加人物", ShadowToast.getTextOfLatestToast())
        // Adding a person restarts the picker for a result with request code 256 and function
        // "again", and no upload has happened yet.
        binding.tvAddPerson.performClick()
        val again = shadowOf(compose).nextStartedActivityForResult
        assertEquals(256, again.requestCode)
        assertEquals("again", again.intent.getStringExtra("function"))
        assertFalse(backend.requests().any { it.startsWith("POST /file/upload") })
    }

    @Test
    fun aMembersOldPhotoIsRepairedComparedAndSavedWhileOthersArePointedToThePayPage() {
        val backend = TestBackend.start()
        member(backend, true)
        Pictures.mediaStore(null, 0)
        val repair = open(LzpxfPictureActivity::class.java) { putExtra("imageMedia", Pictures.media(Pictures.jpeg("old.jpg"))) }
        val binding = repair.binding as ActivityLzpxfPictureBinding
        // A member's repair runs straight away. The usage is posted and imageUrls holds 2 entries.
        waitUntil(10000) { repair.previewBitmap != null }
        assertTrue(backend.requests().contains("POST /feature/usage"))
        assertEquals(2, repair.imageUrls.size)
        // Lifting the finger from the compare button puts the repaired bitmap back into the
        // preview.
        shadowOf(binding.showOriginalIv).onTouchListener.onTouch(binding.showOriginalIv, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(repair.previewBitmap, (binding.imgPreview.drawable as android.graphics.drawable.BitmapDrawable).bitmap)

        // Backing out shows a dialog, and confirming it starts the save-result screen.
        binding.ivBack.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogConfirmTv).performClick()
        assertEquals(SavePictureResultActivity::class.java.name, startedClass(repair))

        // A user without VIP is sent to the pay page as soon as the repair screen opens.
        AppState.userEntity = UserEntity(token = "t")
        val other = open(LzpxfPictureActivity::class.java) { putExtra("imageMedia", Pictures.media(Pictures.jpeg("old2.jpg"))) }
        assertEquals(ChoosePayActivity::class.java.name, startedClass(other))
    }

    @Test
    fun theHairScreenShowsThePictureOnceReadAndGoesBack() {
        // No backend is started here, and the loading views are already gone once the picture has
        // been read.
        val hair = open(HairPaintActivity::class.java) { putExtra("imageMedia", Pictures.media(Pictures.jpeg("hair.jpg"))) }
        assertEquals(View.GONE, hair.binding.loadingView.visibility)
        assertEquals(View.GONE, hair.binding.loadingHint.visibility)
        hair.binding.hairBackIv.performClick()
        assertTrue(hair.isFinishing)
    }

    @Test
    fun photoRepairRevealsItsExampleAndSendsMembersToThePicker() {
        val backend = TestBackend.start()
        val guest = open(PhotoRepairActivity::class.java)
        waitUntil { guest.binding.imgBehind.drawable is ClipDrawable }
        // the repaired example is shown through a ClipDrawable that the sweep reveals, starting from nothing
        assertEquals(0, (guest.binding.imgBehind.drawable as ClipDrawable).level)
        // A guest's tap goes to the pay page.
        guest.binding.btn.performClick()
        assertEquals(ChoosePayActivity::class.java.name, startedClass(guest))

        member(backend, true)
        val vip = open(PhotoRepairActivity::class.java)
        vip.binding.btn.performClick()
        // A member is sent to the picker with an empty categoryCode, and the intro screen
        // finishes.
        val picker = shadowOf(vip).nextStartedActivity
        assertEquals(ChoosePictureActivity::class.java.name, picker.component!!.className)
        assertEquals("", picker.getStringExtra("categoryCode"))
        assertTrue(vip.isFinishing)
    }

    @Test
    fun aTemplateOpensThePickerForMembersAfterThePermission() {
        val backend = TestBackend.start()
        val guest = open(TemplateCategoryActivity::class.java)
        // The banner is filled from the same 3 templates the screen loads.
        waitUntil { guest.templates.size == 3 }
        assertEquals(3, guest.binding.banner.getData()!!.size)
        guest.binding.btn.performClick()
        assertEquals(ChoosePayActivity::class.java.name, startedClass(guest))
        // Simulates a denied storage permission for request code 1024, which opens the
        // app-settings dialog of the easypermissions library.
        guest.onPermissionsDenied(1024, mutableListOf(Manifest.permission.READ_EXTERNAL_STORAGE))
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, startedClass(guest))

        member(backend, true)
        // With storage granted, the member's tap goes straight to the picker with the first
        // template "t1" and function "compose".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val vip = open(TemplateCategoryActivity::class.java)
        waitUntil { vip.templates.size == 3 }
        vip.binding.btn.performClick()
        val picker = shadowOf(vip).nextStartedActivity
        assertEquals("t1", picker.getStringExtra("templateId"))
        assertEquals("compose", picker.getStringExtra("function"))
        assertTrue(vip.isFinishing)
    }
}
