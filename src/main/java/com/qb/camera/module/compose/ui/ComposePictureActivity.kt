/*
 * Takes a picked photo, sends it for segmentation through the presenter, and shows a scanning and
 * progress overlay while it waits. It then loads the returned cut-out into the compose layout and
 * flattens the background, the placed cut-outs and the foreground into a 1080x1440 picture saved
 * to the album. A picture arrives through onCreateFollow or onActivityResult, which fill fileName
 * and compressPath. startSegmentation then checks the VIP or free-count gate and uploads. The
 * view-contract overrides below drive the overlay: startLoadingAnimation, onImageResult and
 * onSegmentFailed. compressPath must be set before startSegmentation runs, or the upload is
 * skipped.
 */
package com.qb.camera.module.compose.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.DecelerateInterpolator

import androidx.collection.ArrayMap
import androidx.viewbinding.ViewBinding

import compose.ExitDialogListener
import compose.SegmentCallback
import compose.SegmentImageTarget

import app.login.DevLog
import app.login.DialogUtils
import app.login.MergeImageEntity

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.luck.picture.lib.utils.PictureFileUtils
import com.qb.camera.App
import com.qb.camera.databinding.ActivityComposePictureBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.home.ui.MainActivity
import com.shuyu.lpxja.R

import presenter.ComposePresenter

import contract.HairPaintView

import d0.AppDataStore
import helper.DensityUtil

import state.AppState

import toast.ToastUtils

import event.ChooseAgainEvent
import event.ComposeDoneEvent
import event.FinishEvent

import media.BitmapSaver

import extensions.click

import u4.ImageLoader

import network.ApiClient

import entity.ComposeInfo
import entity.FeatureGroup
import result.ImageResult

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements HairPaintView so presenter callbacks land here. mPresenter is cast to
 * ComposePresenter throughout, so createPresenter must keep returning that type.
 */
class ComposePictureActivity : BaseActivity<ViewBinding, BasePresenter<*>>(),
    HairPaintView {

    /**
     * Kept so onResume can reapply the same background and foreground after the activity comes
     * back to the front.
     */
    private var composeInfo: ComposeInfo? = null
    /**
     * The endless scan-line animation; it is created inside a post, so it can still be null when
     * the cancel helpers run.
     */
    private var pendingAnimator: ObjectAnimator? = null
    /**
     * Runs only from 0 to 99, so the bar shows 100 only when finishProgress or the failure branch
     * of onImageResult sets it.
     */
    private var progressAnimator: ObjectAnimator? = null  // 表示动画的进度属性动画
    /**
     * Both template ids default to an empty string when the intent lacks them, and are passed
     * unchanged to getTemplateInfo.
     */
    private var templateId = ""
    private var templateCategoryId = ""
    private val personList = ArrayList<FeatureGroup>()
    /**
     * The latest non-empty path handed to onImageReady, which is also submitted to the presenter.
     */
    private var imageUrl = ""
    /**
     * Holds only the first result path; later results do not overwrite it.
     */
    private var savedImageUrl = ""
    private var fileName: String = ""
    /**
     * An empty value here makes startSegmentation return without uploading and without opening the
     * pay screen.
     */
    private var compressPath = ""
    private var progressDone = true

    /**
     * The cast holds because getViewBinding always inflates ActivityComposePictureBinding.
     */
    private val viewBinding: ActivityComposePictureBinding
        get() = binding as ActivityComposePictureBinding

    override fun getViewBinding(): ViewBinding =
        ActivityComposePictureBinding.inflate(layoutInflater)

    override fun createPresenter(): BasePresenter<*>? {
        return ComposePresenter()
    }

    override fun showError() {
    }

    override fun onEmpty() {
    }

    override fun openLoadingDialog() {
        showLoadingDialog()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun dismissLoading() {
        hideLoadingDialog()
    }

    /**
     * A null message is ignored rather than shown as an empty toast.
     */
    override fun showToast(message: String?) {
        message?.let { ToastUtils.show(it) }
    }

    /**
     * 开始加载动画
     */
    override fun startLoadingAnimation() {
        // The overlay being visible means a load is already running, so a second call returns
        // instead of starting duplicate animators. chooseAgain sets the overlay back to GONE to
        // re-arm this method.
        if (viewBinding.blurView.visibility != View.GONE) {
            return
        }
        viewBinding.blurView.visibility = View.VISIBLE
        viewBinding.loadLl.visibility = View.VISIBLE
        // The overlay previews the compressed file being uploaded.
        val imagePath = compressPath
        ImageLoader.with(viewBinding.loadIv.context).load(imagePath).into(viewBinding.loadIv)
        // Decelerates over 5000 ms. After about half the time the text already reads well past 50,
        // and it then stalls near 99 until a result arrives.
        progressAnimator = ObjectAnimator.ofInt(viewBinding.loadProgressBar, "progress", 0, 99)
        progressAnimator?.duration = 5000
        progressAnimator?.interpolator = DecelerateInterpolator()
        progressAnimator?.addUpdateListener {
            val progress = it.animatedValue as Int
            viewBinding.loadProgressTv.text = getString(R.string.present_text, progress.toString())
        }
        progressAnimator?.start()

        // Posted so that loadIv has been laid out. Its height then gives the scan travel distance:
        // each 1500 ms sweep goes from 0 to that height and repeats until cancelled.
        viewBinding.loadIv.post {
            //扫描动画
            pendingAnimator = ObjectAnimator.ofFloat(
                viewBinding.scanIv, "translationY", 0f, viewBinding.loadIv.height.toFloat()
            )
            pendingAnimator?.duration = 1500
            pendingAnimator?.repeatCount = ValueAnimator.INFINITE
            pendingAnimator?.start()
        }
    }

    /**
     * Jumps the bar to 100 and stops both animators. After 800 ms it swaps the loading panel for
     * the error panel, so the user sees 100% briefly before the error.
     */
    private fun finishProgress() {
        viewBinding.loadProgressBar.progress = 100
        viewBinding.loadProgressTv.text = getString(R.string.present_text, "100")
        cancelProgressAnimator()
        cancelPendingAnimator()
        progressDone = true
        Handler(Looper.getMainLooper()).postDelayed({
            viewBinding.loadLl.visibility = View.GONE
            viewBinding.loadError.visibility = View.VISIBLE
        }, 800L)
    }

    override fun onSegmentFailed() {
        finishProgress()
    }

    /**
     * Hides the overlay and error panel, which also lets startLoadingAnimation run again. It then
     * opens the picker with request code 256, whose result is handled in onActivityResult.
     */
    fun chooseAgain() {
        viewBinding.blurView.visibility = View.GONE
        viewBinding.loadError.visibility = View.GONE
        EventBus.getDefault().post(ChooseAgainEvent())
        val intent = Intent(this, ChoosePictureActivity::class.java)
        intent.putExtra("function", "again")
        startActivityForResult(intent, 256)
    }

    /**
     * A null result or an empty imageUrl counts as failure. The steps match finishProgress, plus a
     * toast of the error code. For example, a null result gives an empty code, so no toast is
     * shown.
     */
    override fun onImageResult(result: ImageResult?) {
        if (result?.imageUrl.isNullOrEmpty()) {
            val errorCode = result?.errorCode ?: ""
            viewBinding.loadProgressBar.progress = 100
            viewBinding.loadProgressTv.text = getString(R.string.present_text, "100")
            cancelProgressAnimator()
            cancelPendingAnimator()
            progressDone = true
            Handler(Looper.getMainLooper()).postDelayed({
                viewBinding.loadLl.visibility = View.GONE
                viewBinding.loadError.visibility = View.VISIBLE
                if (errorCode.isNotEmpty()) {
                    ToastUtils.show(errorCode)
                }
            }, 800L)
            return
        }
        val url = result?.imageUrl
        if (url != null) {
            // On success the URL is loaded as a bitmap into a SegmentImageTarget bound to this
            // activity.
            val requestBuilder = ImageLoader.with(this).asBitmap().load(url)
            requestBuilder.into(SegmentImageTarget(this))
        }
    }

    /**
     * 开始分割
     */
    private fun startSegmentation() {
        // Kotlin groups this as (isLogin && isVip()) || hasFreeCount("image_seg"). A user with a
        // free count passes even when not logged in, and a logged-in non-VIP user without one does
        // not.
        if (AppState.isLogin && AppState.isVip() || AppState.hasFreeCount("image_seg")) {
            if (!TextUtils.isEmpty(compressPath)) {
                (mPresenter as ComposePresenter).uploadImage(this, fileName, compressPath)
            }
            // Allowed users return here even when compressPath is empty, so no pay screen is shown
            // to them.
            return
        }
        // Otherwise the centre add-person button is shown and the pay screen opens with from=2.
        // The dialog callback set up in onResume can later re-run this method.
        viewBinding.imgCenterAddPerson.visibility = View.VISIBLE
        val intent = Intent(this, ChoosePayActivity::class.java)
        intent.putExtra("from", 2)
        startActivity(intent)
    }

    /**
     * With isFirst true, the stored flag limits the help to one automatic showing. The flag is
     * written before showing. The help button passes false and always shows it.
     */
    fun showHelp(isFirst: Boolean) {
        if (isFirst) {
            val isShown =
                AppDataStore.getBoolean("COMPOSE_FIRST_HELP")
            if (isShown) {
                return
            }
            AppDataStore.put(
                "COMPOSE_FIRST_HELP", true
            )
        }
        viewBinding.layoutCompose.mLayoutOperate.showHelp()
    }

    fun showComposeImages(info: ComposeInfo) {
        composeInfo = info
        viewBinding.layoutCompose.setGround(info.backImage, info.frontImage)
    }

    /**
     * Null or empty paths are ignored. Otherwise the path is submitted with code image_seg.
     */
    override fun onImageReady(path: String?) {
        if (!path.isNullOrEmpty()) {
            imageUrl = path
            val paramsSuccess = ArrayMap<String, Any>()
            paramsSuccess["imageUrl"] = imageUrl
            paramsSuccess["code"] = "image_seg"
            (mPresenter as ComposePresenter).submitImage(paramsSuccess)
            val currentApp = AppState.userEntity
            // Only for a stored user who is not VIP: the presenter is asked to reduce the count,
            // and the local counter map is bumped as well. For example, image_seg 2 becomes 3, and
            // a missing entry becomes 1. A null map skips the update.
            if (currentApp != null && !AppState.isVip()) {
                (mPresenter as ComposePresenter).reduceCount("image_seg")
                val map = (currentApp.counter)
                var cou = map?.get("image_seg") ?: 0
                map?.put("image_seg", ++cou)
            }
            if (TextUtils.isEmpty(savedImageUrl)) {
                savedImageUrl = imageUrl
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker launched by chooseAgain uses 256, and a cancelled pick leaves everything
        // unchanged.
        if (requestCode == 256) {
            if (resultCode == RESULT_OK) {
                Log.i("compose_debug", "binding.layoutCompose before child count ${viewBinding.layoutCompose.childCount}")
                val media = data?.getParcelableExtra<LocalMedia>("imageMedia")
                if (media != null) {
                    // Images reported with a zero width or height get their real size read from
                    // the file before logging.
                    if ((media.width == 0 || media.height == 0) && PictureMimeType.isHasImage(
                            media.mimeType
                        )
                    ) {
                        val imageExtraInfo = MediaUtils.getImageSize(
                            App.instance, media.path
                        )
                        media.width = imageExtraInfo.width
                        media.height = imageExtraInfo.height
                    }
                    DevLog.logInfo("文件名: ${media.fileName}")
                    DevLog.logInfo("是否压缩:${media.isCompressed}")
                    DevLog.logInfo("压缩:${media.compressPath}")
                    DevLog.logInfo("初始路径:${media.path}")
                    DevLog.logInfo("绝对路径:${media.realPath}")
                    DevLog.logInfo("是否开启原图:${media.isOriginal}")
                    DevLog.logInfo("原图路径:${media.originalPath}")
                    DevLog.logInfo("沙盒路径:${media.sandboxPath}")
                    DevLog.logInfo("原始宽高: ${media.width}x${media.height}")
                    DevLog.logInfo(
                        "文件大小: ${
                            PictureFileUtils.formatAccurateUnitFileSize(
                                media.size
                            )
                        }"
                    )
                    // Replaces the previous picture's name and path, then runs the same gate and
                    // upload as at creation.
                    fileName = media.fileName
                    compressPath = media.compressPath ?: ""
                    startSegmentation()
                }
            }
        }
    }

    override fun onBackPressed() {
        // A non-empty compose layout asks for confirmation before leaving. The listener gets false
        // here and true from the home button.
        if (!(viewBinding.layoutCompose.isEmpty())) {
            DialogUtils.showConfirmDialog(this,
                "提示",
                "还未保存，退出会丢失结果，您确定要退出吗？",
                "退出",
                "保存",
                ExitDialogListener(this, false))
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateFollow(savedInstanceState: Bundle?) {
        templateId = intent.getStringExtra("templateId") ?: ""
        templateCategoryId = intent.getStringExtra("templateCategoryId") ?: ""
        // Same size fix and logging as onActivityResult, but for the picture handed in when the
        // activity starts.
        val media = intent.getParcelableExtra<LocalMedia>("imageMedia")
        if (media != null) {
            if ((media.width == 0 || media.height == 0) && PictureMimeType.isHasImage(media.mimeType)) {
                val imageExtraInfo = MediaUtils.getImageSize(
                    App.instance, media.path
                )
                media.width = imageExtraInfo.width
                media.height = imageExtraInfo.height
            }
            DevLog.logInfo("文件名: ${media.fileName}")
            DevLog.logInfo("是否压缩:${media.isCompressed}")
            DevLog.logInfo("压缩:${media.compressPath}")
            DevLog.logInfo("初始路径:${media.path}")
            DevLog.logInfo("绝对路径:${media.realPath}")
            DevLog.logInfo("是否开启原图:${media.isOriginal}")
            DevLog.logInfo("原图路径:${media.originalPath}")
            DevLog.logInfo("沙盒路径:${media.sandboxPath}")
            DevLog.logInfo("原始宽高: ${media.width}x${media.height}")
            DevLog.logInfo(
                "文件大小: ${
                    PictureFileUtils.formatAccurateUnitFileSize(
                        media.size
                    )
                }"
            )
            fileName = media.fileName
            compressPath = media.compressPath ?: ""
        }
        viewBinding.tvAddPerson.setOnClickListener { chooseAgain() }
        viewBinding.imgCenterAddPerson.setOnClickListener { chooseAgain() }
        viewBinding.ivBack.setOnClickListener { onBackPressed() }
        // With nothing composed, this opens MainActivity directly without finishing this activity.
        viewBinding.backHomeIv.click {
            if (!viewBinding.layoutCompose.isEmpty()) {
                DialogUtils.showConfirmDialog(this,
                    "提示",
                    "还未保存，退出会丢失结果，您确定要退出吗？",
                    "退出",
                    "保存",
                    ExitDialogListener(this, true))
            } else {
                this.startActivity(Intent(this, MainActivity::class.java))
            }
        }
        // Both save controls go through the same companion method.
        viewBinding.saveTv.click {
            saveComposedImage(this)
        }
        viewBinding.saveBtn.click {
            saveComposedImage(this)
        }
        viewBinding.imgComposeHelp.click {
            showHelp(false)
        }

        // Gives the compose area and help shade a 3:4 shape matching the 1080x1440 output. For
        // example, a 720 px wide screen gives 720x960.
        val realWidth = DensityUtil.screenWidth()
        val targetHeight = realWidth * 4 / 3
        viewBinding.layoutCompose.layoutParams.width = DensityUtil.screenWidth()
        viewBinding.layoutCompose.layoutParams.height = targetHeight
        viewBinding.layoutCompose.requestLayout()
        viewBinding.layoutHelpShade.layoutParams.width = DensityUtil.screenWidth()
        viewBinding.layoutHelpShade.layoutParams.height = targetHeight
        viewBinding.layoutHelpShade.requestLayout()
        // The upload starts right away, while the template request runs alongside it and reports
        // to SegmentCallback.
        startSegmentation()
        ApiClient.Holder.instance.service().getTemplateInfo(templateId, templateCategoryId).schedule().subscribe(SegmentCallback(this))
    }

    /**
     * Any FinishEvent posted on the default bus closes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFinish(event: FinishEvent) {
        finish()
    }


    /**
     * Detaches the presenter, then stops both animators so they stop updating this activity's
     * views.
     */
    override fun onDestroy() {
        super.onDestroy()
        (mPresenter as ComposePresenter).detachView()
        cancelPendingAnimator()
        cancelProgressAnimator()
    }

    /**
     * Re-applies the hidden-bar full-screen mode and any stored compose images. It reloads the
     * user from mmkv when none is in memory, then passes the VIP dialog a callback that retries
     * segmentation, which lets the flow continue after the pay screen.
     */
    override fun onResume() {
        super.onResume()
        val immersionBar = ImmersionBar.with(this)
        immersionBar
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .fullScreen(true)
        immersionBar.init()
        composeInfo?.let {
            showComposeImages(it)
        }
        if (AppState.userEntity == null) {
            AppState.userEntity = AppDataStore.mmkv?.c(UserEntity::class.java)
        }
        AppState.userEntity?.let { user ->
            DialogUtils.showVipPaySuccessDialog(this, user) {
                startSegmentation()
            }
        }
    }

    /**
     * The no-title feature is requested here, ahead of the full-screen settings applied again in
     * onResume.
     */
    override fun setWindowFlag() {
        super.setWindowFlag()
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        val immersionBar = ImmersionBar.with(this)
        immersionBar
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .fullScreen(true)
        immersionBar.init()
    }

    private fun cancelProgressAnimator() {
        progressAnimator?.cancel()
    }

    private fun cancelPendingAnimator() {
        pendingAnimator?.cancel()
    }

    companion object {
        /**
         * With nothing composed, this only shows a hint. Otherwise it captures each placed view's
         * bitmap, position, rotation, mirror flag and size, then draws the layers bottom to top
         * onto a fixed 1080x1440 bitmap.
         */
        fun saveComposedImage(activity: ComposePictureActivity) {
            if (activity.viewBinding.layoutCompose.isEmpty()) {
                val hint =
                    activity.getString(R.string.edit_compose_no_select_person_feature_text)
                ToastUtils.show(hint)
            } else {
                val mergeImageList = ArrayList<MergeImageEntity>()
                activity.viewBinding.layoutCompose.getImageViews().forEach { hairPaintView ->
                    mergeImageList.add(
                        MergeImageEntity(
                            hairPaintView.getCurrentBitmap(),
                            hairPaintView.getFinalXY(),
                            hairPaintView.getCurrentRotation(),
                            hairPaintView.getMirror(),
                            hairPaintView.getBitmapWidth(),
                            hairPaintView.getBitmapHeight()
                        )
                    )
                }
                val bottomBitmap: Bitmap? = activity.viewBinding.layoutCompose.getBackgroundBitmap()
                val topBitmap: Bitmap? = activity.viewBinding.layoutCompose.getForegroundBitmap()
                // Maps screen coordinates to the output. On a 720 px screen the ratio is 1.5, so a
                // cut-out placed at (100, 200) is drawn at (150, 300) and scaled by 1.5.
                val drawRatio = 1080 * 1.0f / DensityUtil.screenWidth()
                val targetBitmap = Bitmap.createBitmap(1080, 1440, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(targetBitmap)
                // Background and foreground are drawn at their own pixel size from the top-left
                // corner, without scaling.
                bottomBitmap?.let {
                    canvas.drawBitmap(it, 0f, 0f, null)
                }
                mergeImageList.forEach { mergeImage ->
                    val matrix = Matrix()
                    // A negative x scale mirrors the cut-out horizontally. The rotation is then
                    // applied after the scale.
                    if (mergeImage.mirror) {
                        matrix.postScale(-drawRatio, drawRatio)
                    } else {
                        matrix.postScale(drawRatio, drawRatio)
                    }
                    matrix.postRotate(mergeImage.rotate)
                    // createBitmap with the matrix returns a new bitmap sized to the scaled and
                    // rotated content, filtered because the last argument is true.
                    val rotatedBitmap = Bitmap.createBitmap(
                        mergeImage.image,
                        0,
                        0,
                        mergeImage.image.width,
                        mergeImage.image.height,
                        matrix,
                        true
                    )
                    // The transformed bitmap's top-left corner goes at the scaled final position
                    // of that view.
                    canvas.drawBitmap(
                        rotatedBitmap,
                        mergeImage.point.x * drawRatio,
                        mergeImage.point.y * drawRatio,
                        null
                    )
                }
                // The foreground is drawn last, so it covers the cut-outs.
                topBitmap?.let {
                    canvas.drawBitmap(it, 0f, 0f, null)
                }
                canvas.save()
                canvas.restore()
                // The file name carries the current time in milliseconds. A null uri leaves the
                // user on this screen with a failure toast.
                var uri: Uri? = null
                targetBitmap?.let { resultBit ->
                    uri = BitmapSaver.saveToAlbum(
                        resultBit,
                        activity,
                        "QB_IMG_${System.currentTimeMillis()}.jpg"
                    )
                }
                if (uri == null) {
                    ToastUtils.show("保存相册失败")
                } else {
                    // On success the activity posts ComposeDoneEvent, opens the result screen with
                    // the uri and file type 1, and finishes.
                    EventBus.getDefault().post(ComposeDoneEvent())
                    activity.startActivity(Intent(
                        activity, SavePictureResultActivity::class.java
                    ).apply {
                        putExtra("result_uri", uri)
                        putExtra("result_file_type", 1)
                    })
                    activity.finish()
                }
            }
        }
    }

}
