/*
 * onCreate sets up the GL preview with pinch zoom, the back button and the shutter, then fetches
 * sticker categories and shows them in a TabBoardFragment. StickerController reports a chosen
 * sticker through the shared fields and showMaterialLoading, and onMaterialProcessed removes the
 * material again. The loading spinner stays visible while any material is pending. applySticker
 * hands the material id and size to the effect manager.
 */
package com.qb.effect.ui

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.ScaleGestureDetector
import android.view.View
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.effect.base.BaseEffectActivity
import com.qb.effect.fragment.TabBoardFragment
import com.qb.effect.resource.Material
import com.qb.effect.view.CameraButton
import com.shuyu.lpxja.R
import effect.ui.task.ActivityActionRunnable
import effect.ui.task.ZoomRunnable
import media.BitmapSaver
import network.ApiCallback
import network.ApiClient
import sticker.StickerCategory
import sticker.StickerItem
import toast.ToastUtils
import video.VideoTask

/** The effect camera: preview, sticker board and the shutter (tap: photo, hold: video). */
class BeautyAndStickerActivity : BaseEffectActivity() {

    class StickerSize(@JvmField val width: Int, @JvmField val height: Int)

    @JvmField
    var tabBoardFragment: TabBoardFragment? = null

    @JvmField
    var pendingSticker: StickerItem? = null

    /**
     * Keyed by Material, which defines no equals, so a lookup matches only the same object.
     */
    @JvmField
    val stickerSizes = HashMap<Material, StickerSize>()

    @JvmField
    var effectTags: String? = null

    /**
     * Assigned in onCreate, so reading it earlier throws.
     */
    lateinit var captureButton: View

    /**
     * The activity itself, exposed as a field.
     */
    @JvmField
    val context: Context = this

    @JvmField
    val stickerController = StickerController(this)

    /** The sticker the engine shows. */
    var appliedSticker: StickerItem? = null

    /**
     * Materials still loading; the spinner is hidden once this set is empty. Entries compare by
     * identity.
     */
    private val loadingMaterials = HashSet<Material>()
    private var videoTask: VideoTask? = null
    private var zoom = 1f

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beauty_sticker)
        val preview = findViewById<GLSurfaceView>(R.id.effectPreview)
        attachPreview(preview)
        val scale = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Zoom is clamped to 1..4: for example, 3.5 times a 1.5 pinch gives 5.25 and stays
                // at 4. The value reaches the GL thread through queueEvent.
                zoom = (zoom * detector.scaleFactor).coerceIn(1f, 4f)
                preview.queueEvent(ZoomRunnable(this@BeautyAndStickerActivity, zoom))
                return true
            }
        })
        // Only the scale detector sees the preview's touches.
        preview.setOnTouchListener { _, event -> scale.onTouchEvent(event) }
        findViewById<View>(R.id.effectBackTv).setOnClickListener { finish() }
        captureButton = findViewById(R.id.effectCaptureBtn)
        (captureButton as CameraButton).setOnProgressTouchListener(object : CameraButton.OnProgressTouchListener {
            // Holding the shutter starts a new recording and releasing it stops that recording. A
            // plain tap takes a photo instead.
            override fun actionDown() {
                videoTask = VideoTask(this@BeautyAndStickerActivity).apply { start() }
            }

            override fun actionUp() {
                videoTask?.stop()
            }

            override fun onClick() = takePhoto()
        })
        ApiClient.Holder.instance.service().stickers().schedule().subscribe(object : ApiCallback<List<StickerCategory>>() {
            // A null list shows an empty board. An error only shows its message in a toast.
            override fun onSuccess(data: List<StickerCategory>?) = showBoard(data.orEmpty())

            override fun onError(code: Int, msg: String?) = ToastUtils.show(msg)
        })
    }

    private fun showBoard(categories: List<StickerCategory>) {
        val board = TabBoardFragment().apply { this.categories = categories }
        tabBoardFragment = board
        // commitNow attaches the board synchronously, before the deep-link action is posted.
        supportFragmentManager.beginTransaction().replace(R.id.effectBoardFl, board).commitNow()
        // a deep link names a sticker by its category and position
        val categoryIndex = intent.getStringExtra("categoryIndex") ?: return
        val itemIndex = intent.getStringExtra("itemIndex") ?: return
        // Posting to the board container makes the action run on a later main-thread turn, after
        // the board has been added.
        findViewById<View>(R.id.effectBoardFl).post(ActivityActionRunnable(this, categoryIndex, itemIndex, 0))
    }

    private fun takePhoto() {
        // The file name carries the current time in ms, so successive shots get distinct names. A
        // null uri means saving failed.
        val uri = BitmapSaver.saveToAlbum(renderer.capture(), this, "QB_IMG_${System.currentTimeMillis()}.jpg")
        if (uri == null) {
            ToastUtils.show("保存相册失败")
            return
        }
        startActivity(SavePictureResultActivity.createIntent(this, uri))
    }

    fun showMaterialLoading(material: Material) {
        loadingMaterials.add(material)
        findViewById<View>(R.id.effectLoadingPb).visibility = View.VISIBLE
    }

    fun applySticker(item: StickerItem, width: Int, height: Int) {
        // The sticker is recorded before its node is added. Width and height are set only when
        // both are positive, so a size of 0 leaves the node's size untouched.
        appliedSticker = item
        effectManager.addNodes(arrayOf(item.material.id))
        if (width > 0 && height > 0) {
            effectManager.updateNode(item.material.id, "width", width.toFloat())
            effectManager.updateNode(item.material.id, "height", height.toFloat())
        }
    }

    fun hideBoard(board: TabBoardFragment?) {
        // commit is asynchronous, so the board hides on a later frame. A null board is ignored.
        if (board != null) supportFragmentManager.beginTransaction().hide(board).commit()
    }

    companion object {
        /** A material is done with, applied or not. */
        @JvmStatic
        fun onMaterialProcessed(activity: BeautyAndStickerActivity, material: Material) {
            // Static for Java callers. The spinner hides only when no other material is still
            // loading, so two pending materials need two calls.
            activity.loadingMaterials.remove(material)
            if (activity.loadingMaterials.isEmpty()) activity.findViewById<View>(R.id.effectLoadingPb).visibility = View.GONE
        }
    }
}
