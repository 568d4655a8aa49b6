/*
 * Uploads a picked image, submits a compose job for it, shows a progress overlay while waiting,
 * then loads and saves the result. Creation reads the LocalMedia extra and calls
 * checkPaymentState, which uploads compressPath through ComposePresenter only for a logged-in VIP
 * user. The upload path comes back in onImageReady, which submits the job, and the outcome arrives
 * in onImageResult. startLoadingAnimation runs two animators that finishProgress or the error
 * branch stops before hiding the overlay 800 ms later. imageUrls holds the source, then the
 * result, and drives the exit confirmation; saveAndShowResult writes previewBitmap to the album.
 */
package com.qb.camera.module.compose.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.animation.DecelerateInterpolator

import androidx.collection.ArrayMap
import androidx.viewbinding.ViewBinding

import app.ui.click.ClickHandler
import compose.ExitDialogListener
import listener.PreviewTouchListener

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.luck.picture.lib.utils.PictureFileUtils
import com.qb.camera.App
import com.qb.camera.databinding.ActivityLzpxfPictureBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.home.ui.MainActivity
import com.shuyu.lpxja.R

import presenter.ComposePresenter
import d0.AppDataStore
import contract.HairPaintView
import state.AppState
import toast.ToastUtils
import extensions.click
import event.ComposeDoneEvent
import event.FinishEvent
import media.BitmapSaver
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import u4.ImageLoader
import result.ImageResult
import app.login.DevLog
import app.login.DialogUtils

import org.greenrobot.eventbus.ThreadMode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 图片合成页：上传所选图片，展示合成进度，加载并保存合成结果
 */
class LzpxfPictureActivity : BaseActivity<ViewBinding, BasePresenter<*>>(), HairPaintView {

    /**
     * Path of the compressed copy of the picked media, or empty when there is none; it is
     * uploaded, shown under the scan line and stored as the first imageUrls entry.
     */
    var compressPath: String = ""
    var fileName: String = ""
    var imageUrl: String = ""
    /**
     * Takes the first non-empty upload path only; later calls to onImageReady leave it unchanged.
     */
    var savedImageUrl: String = ""
    /**
     * Set once the result bitmap loads; saveAndShowResult shows a failure toast while it is still
     * null.
     */
    var previewBitmap: Bitmap? = null
    /**
     * Starts empty; onImageResult puts compressPath first, then one entry per returned result URL,
     * so [source, result] has size 2.
     */
    var imageUrls: ArrayList<String> = arrayListOf()

    var progressAnimator: ObjectAnimator? = null
    /**
     * Despite its name, this holds the endless scan-line sweep started in startLoadingAnimation.
     */
    var finishAnimator: ObjectAnimator? = null


    /**
     * The upload depends only on the AppState login and VIP flags. A non-VIP user is sent to
     * ChoosePayActivity with from=2 instead, and an empty compressPath means nothing is uploaded.
     */
    fun checkPaymentState() {
        var currentUser = AppState.userEntity
        if (currentUser == null) {
            currentUser = AppDataStore.mmkv?.c(UserEntity::class.java)
        }

        if (AppState.isLogin && AppState.isVip()) {
            if (!TextUtils.isEmpty(compressPath)) {
                (mPresenter as ComposePresenter).uploadImage(this, fileName, compressPath)
            }
        } else {
            startActivity(Intent(this, ChoosePayActivity::class.java).apply {
                putExtra("from", 2)
            })
        }
    }

    fun finishProgress() {
        // Jumps the bar to 100 and stops both animators, so the 99-capped progress animation
        // cannot overwrite the final text.
        requireBinding().loadProgressBar.progress = 100
        requireBinding().loadProgressTv.text =
            String.format(getString(R.string.present_text), "100")
        cancelProgressAnimator()
        cancelFinishAnimator()

        // The overlay stays up for 800 ms so the 100% state is visible before blurView and loadLl
        // are hidden.
        Handler(Looper.getMainLooper()).postDelayed({
            requireBinding().blurView.visibility = View.GONE
            requireBinding().loadLl.visibility = View.GONE
        }, 800)
    }

    companion object {

        const val initialState = 0

        /**
         * Casts the generic binding that getViewBinding created as ActivityLzpxfPictureBinding.
         */
        private fun LzpxfPictureActivity.requireBinding() = binding as ActivityLzpxfPictureBinding

        fun LzpxfPictureActivity.saveAndShowResult() {
            val bitmap = previewBitmap
            // Nothing is saved when no result bitmap has loaded, and that case falls through to
            // the toast below.
            val uri = bitmap?.let {
                // The millisecond timestamp keeps repeated saves from reusing a file name.
                BitmapSaver.saveToAlbum(it, this, "QB_IMG_${System.currentTimeMillis()}.jpg")
            }
            if (uri != null) {
                // On success this posts ComposeDoneEvent, hands the album URI with file type 1 to
                // SavePictureResultActivity, and closes this screen.
                EventBus.getDefault().post(ComposeDoneEvent())
                val intent = Intent(this, SavePictureResultActivity::class.java)
                intent.putExtra("result_uri", uri)
                intent.putExtra("result_file_type", 1)
                startActivity(intent)
                finish()
            } else {
                ToastUtils.show("保存相册失败")
            }
        }
    }

    override fun getViewBinding(): ViewBinding =
        ActivityLzpxfPictureBinding.inflate(layoutInflater)

    override fun onBackPressed() {
        // A size above 1 means an unsaved result exists, so back asks first; false is passed to
        // ExitDialogListener here, while the home button passes true.
        if (imageUrls.size > 1) {
            DialogUtils.showConfirmDialog(this, "提示",
                "还未保存，退出会丢失结果，您确定要退出吗？", "退出", "保存",
                ExitDialogListener(this, false))
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateFollow(savedInstanceState: Bundle?) {
        val media = intent.getParcelableExtra<LocalMedia>("imageMedia")
        if (media != null) {
            // Images that arrive with a zero width or height get their real size read from the
            // file before logging.
            if ((media.width == 0 || media.height == 0)
                && PictureMimeType.isHasImage(media.mimeType)
            ) {
                val size = MediaUtils.getImageSize(App.instance, media.path)
                media.width = size.width
                media.height = size.height
            }
            DevLog.logInfo("文件名: " + media.fileName)
            DevLog.logInfo("是否压缩:" + media.isCompressed)
            DevLog.logInfo("压缩:" + media.compressPath)
            DevLog.logInfo("初始路径:" + media.path)
            DevLog.logInfo("绝对路径:" + media.realPath)
            DevLog.logInfo("是否开启原图:" + media.isOriginal)
            DevLog.logInfo("原图路径:" + media.originalPath)
            DevLog.logInfo("沙盒路径:" + media.sandboxPath)
            DevLog.logInfo("原始宽高: " + media.width + "x" + media.height)
            DevLog.logInfo("文件大小: " + PictureFileUtils.formatAccurateUnitFileSize(media.size))
            fileName = media.fileName
            // A null compressPath becomes empty, which later makes checkPaymentState skip the
            // upload.
            compressPath = media.compressPath ?: ""
        }

        // 基础交互绑定
        requireBinding().ivBack.setOnClickListener(ClickHandler(this, 4))

        requireBinding().backHomeIv.click {
            // Same rule as back: with a result present, confirm first; otherwise go straight to
            // MainActivity without finishing this one.
            if (imageUrls.size > 1) {
                DialogUtils.showConfirmDialog(this, "提示",
                    "还未保存，退出会丢失结果，您确定要退出吗？", "退出", "保存",
                    ExitDialogListener(this, true))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
        }

        // 保存结果
        requireBinding().saveTv.click { saveAndShowResult() }
        requireBinding().saveBtn.click { saveAndShowResult() }

        // 点击长按原图预览拦截
        requireBinding().showOriginalIv.setOnTouchListener(PreviewTouchListener(this))
        // Runs after every listener is bound, so the upload starts only once the screen can react.
        checkPaymentState()
    }

    override fun onResume() {
        super.onResume()
        val immersionBar = ImmersionBar.with(this)
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR)
        immersionBar.fullScreen(true)
        immersionBar.init()
        // Falls back to the MMKV copy of the user and caches it in AppState. The VIP pay-success
        // dialog is requested on every resume where a user is found.
        val currentVipUser = if (AppState.userEntity != null) {
            AppState.userEntity
        } else {
            AppDataStore.mmkv?.c(UserEntity::class.java).also {
                AppState.userEntity = it
            }
        }
        if (currentVipUser != null) {
            DialogUtils.showVipPaySuccessDialog(this, currentVipUser, PaySuccessListener(currentVipUser, this))
        }
    }

    override fun setWindowFlag() {
        super.setWindowFlag()
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR)
        immersionBar.fullScreen(true)
        immersionBar.init()
    }

    override fun onEmpty() {}

    override fun createPresenter(): BasePresenter<*> = ComposePresenter()

    override fun openLoadingDialog() { showLoadingDialog() }

    override fun showToast(message: String?) { message?.let { ToastUtils.show(it) } }

    /**
     * A failed segment just completes and hides the overlay; unlike onImageResult, it shows no
     * error view.
     */
    override fun onSegmentFailed() { finishProgress() }

    override fun hideLoading() {}

    override fun dismissLoading() { hideLoadingDialog() }

    /**
     * 图片上传成功后提交合成任务
     */
    override fun onImageReady(path: String?) {
        // A null or empty upload path is ignored, and no compose job is submitted.
        if (!TextUtils.isEmpty(path)) {
            imageUrl = path ?: ""
            val params = ArrayMap<String, Any>()
            params["imageUrl"] = imageUrl
            // The "lzpxf" code is sent with the uploaded image URL in the compose request.
            params["code"] = "lzpxf"
            (mPresenter as ComposePresenter).submitImage(params)

            if (TextUtils.isEmpty(savedImageUrl)) {
                savedImageUrl = imageUrl
            }
        }
    }

    override fun startLoadingAnimation() {
        // Runs only while blurView is hidden, so repeated calls cannot stack animators over an
        // overlay that is already showing.
        if (requireBinding().blurView.visibility == View.GONE) {
            requireBinding().blurView.visibility = View.VISIBLE
            requireBinding().loadLl.visibility = View.VISIBLE

            ImageLoader.with(requireBinding().loadIv.context).load(compressPath).into(requireBinding().loadIv)

            // Climbs from 0 to 99 over 5000 ms, slowing near the end, and never reaches 100 on its
            // own; only finishProgress or the error branch shows 100.
            progressAnimator = ObjectAnimator.ofInt(requireBinding().loadProgressBar, "progress", 0, 99).apply {
                duration = 5000
                interpolator = DecelerateInterpolator()
                addUpdateListener { animation ->
                    val p = animation.animatedValue as Int
                    requireBinding().loadProgressTv.text = String.format(getString(R.string.present_text), p.toString())
                }
                start()
            }
            // Posting waits for loadIv to be laid out, so its height is non-zero; the scan line
            // then moves from 0 to that height and back, forever.
            requireBinding().loadIv.post {
                // 扫描线在加载图上往复移动
                finishAnimator = ObjectAnimator.ofFloat(
                    requireBinding().scanIv, "translationY", 0f, requireBinding().loadIv.height.toFloat()
                ).apply {
                    duration = 1500
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    start()
                }
            }
        }
    }

    override fun showError() {}

    override fun showLoading() {}

    /**
     * 合成结果回调：成功则加载结果图，失败则结束进度并提示
     */
    override fun onImageResult(imageResult: ImageResult?) {
        // The first callback seeds the list with the source path, so a success leaves
        // [compressPath, url].
        if (imageUrls.isEmpty()) {
            imageUrls.add(compressPath)
        }
        // One entry is added per callback that brings a URL, so a size above 1 means a result
        // exists.
        imageResult?.imageUrl?.takeIf { it.isNotEmpty() }?.let { imageUrls.add(it) }

        // A missing or empty URL counts as failure, and the toast shows errorCode or nothing.
        // After 800 ms loadError is shown, but blurView stays visible.
        if (imageResult?.imageUrl.isNullOrEmpty()) {
            var messageText = if (imageResult != null) imageResult.errorCode else ""
            if (messageText == null) messageText = ""
            requireBinding().loadProgressBar.progress = 100
            requireBinding().loadProgressTv.text = String.format(getString(R.string.present_text), "100")
            cancelProgressAnimator()
            cancelFinishAnimator()
            Handler(Looper.getMainLooper()).postDelayed({
                requireBinding().loadLl.visibility = View.GONE
                requireBinding().loadError.visibility = View.VISIBLE
                showToast(messageText)
            }, 800)
        } else {
            loadPreview(imageResult?.imageUrl)
        }
    }

    fun loadPreview(url: String?) {
        // Loads the result URL as a Bitmap. On arrival it becomes previewBitmap, is shown in
        // imgPreview and completes the progress overlay.
        val target = ImageLoader.with(this).asBitmap().load(url)
        target.into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val bitmap = resource
                previewBitmap = bitmap
                requireBinding().imgPreview.setImageBitmap(bitmap)
                finishProgress()
            }
            override fun onLoadCleared(placeholder: Drawable?) {
                // Glide's clear is skipped while the activity is finishing.
                if (!isFinishing) ImageLoader.with(this@LzpxfPictureActivity).clear(this)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        (mPresenter as ComposePresenter).detachView()
        cancelFinishAnimator()
        cancelProgressAnimator()
    }

    fun cancelProgressAnimator() { progressAnimator?.cancel() }
    fun cancelFinishAnimator() { finishAnimator?.cancel() }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFinish(event: FinishEvent) {
        finish()
    }

}
