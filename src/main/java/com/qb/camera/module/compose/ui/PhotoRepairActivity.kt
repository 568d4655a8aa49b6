/*
 * Shows the photo repair page. It has a square example picture whose visible width sweeps back and
 * forth without end, and a button that sends VIP users to picture selection and everyone else to
 * the payment page. A Glide listener wraps the loaded picture in a horizontal ClipDrawable and
 * starts a ValueAnimator. The animator is kept in `animator` so that onDestroy can cancel it. A
 * storage-permission path runs through EasyPermissions: startChooseWithPermission stores
 * pendingTemplateId and asks with request code 1024, and then grantedPicture, or a return from the
 * settings screen, retries with that stored id.
 */
package com.qb.camera.module.compose.ui

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator

import presenter.ComposePresenter

import listener.ClipAnimatorListener
import listener.ClipUpdateListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.App
import com.qb.camera.databinding.ActivityPhotoRepairBinding
import com.qb.camera.databinding.ItemTemplateCategoryBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.shuyu.lpxja.R
import com.umeng.analytics.MobclickAgent
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import d0.AppDataStore
import helper.DensityUtil

import contract.HairPaintView

import state.AppState

import app.util.AppUtils

import bean.TemplateBean

import views.addPressEffect
import extensions.click

import result.ImageResult

import app.login.DevLog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import event.FinishEvent

class PhotoRepairActivity : BaseActivity<ActivityPhotoRepairBinding, ComposePresenter>(), HairPaintView,
    EasyPermissions.PermissionCallbacks {

    /**
     * Both storage permissions are checked and requested together, and hasPermissions is true only
     * when every one of them is granted.
     */
    private val permissions =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Holds the template id across the permission round trip. It stays empty until
     * startChooseWithPermission has had to ask, so a retry before any request passes "".
     */
    private var pendingTemplateId: String = ""

    /**
     * Set only after the example picture has loaded, and null if loading failed or has not
     * finished.
     */
    private var animator: ValueAnimator? = null

    private fun startChooseWithPermission(templateId: String) {
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            val intent = Intent(this, ChoosePictureActivity::class.java)
            intent.putExtra("templateId", templateId)
            intent.putExtra("templateCategoryId", "")
            startActivity(intent)
            finish()
        } else {
            pendingTemplateId = templateId
            EasyPermissions.requestPermissions(this, "请允许获取以下权限，否则功能无法正常使用", 1024, *permissions)
        }
    }

    override fun onListResult(list: MutableList<String>?) {

    }

    override fun onStarted() {
    }

    override fun onFinished() {
    }

    override fun onCanceled() {
    }

    override fun onFailed(msg: String?) {

    }

    override fun onUpdated() {
    }

    override fun hideLoading() {
    }

    override fun onImageResult(photo: ImageResult?) {

    }

    override fun showToast(msg: String?) {

    }

    override fun onCleared() {
    }

    override fun showError() {
    }

    override fun showLoading() {
    }

    override fun getViewBinding(): ActivityPhotoRepairBinding {
        return ActivityPhotoRepairBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): ComposePresenter {
        return ComposePresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, *permissions)) {
                startChooseWithPermission(pendingTemplateId)
            }
        }
    }

    /**
     * Sets up the title, status bar, button and animated example. The two image views get their
     * sizes before Glide starts loading into imgBehind.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText("照片修复")
        if (AppState.privacyAgreed) {
            if (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY")
                || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY")
            ) {
                MobclickAgent.onEvent(App.instance, "old_photo_page")
                DevLog.logError("um eventId：${"old_photo_page"}")
            }
        }

        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .keyboardEnable(false)
            .statusBarDarkFont(true)
            .autoDarkModeEnable(true)
            .fitsSystemWindows(true)
            .init()

        binding.btn.addPressEffect()
        // Taps are reported when privacy is agreed, then the user is routed by VIP status.
        binding.btn.click {
            if (AppState.privacyAgreed) {
                if (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY")
                    || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY")
                ) {
                    MobclickAgent.onEvent(App.instance, "old_photo_but_click")
                    DevLog.logError("um eventId：${"old_photo_but_click"}")
                }
            }
            AppState.userEntity
                ?: AppDataStore.mmkv?.c(UserEntity::class.java)
            // Both conditions are needed, so a VIP who has not agreed to privacy also lands on the
            // payment page. Picture choice finishes this page, while the payment page leaves it on
            // the back stack.
            if (AppState.privacyAgreed && AppState.isVip()) {
                ChoosePictureActivity.createIntent(this@PhotoRepairActivity, "lzpxf").also(::startActivity)
                finish()
            } else {
                startActivity(Intent(this@PhotoRepairActivity, ChoosePayActivity::class.java).apply {
                    putExtra("from", 2)
                })
            }
        }

        // 设置图片的固定高度
        val layoutParams = binding.imgBehind.layoutParams
        // Both views get the same square side equal to the screen width, so a 1080 px wide screen
        // gives two 1080×1080 views that line up with each other.
        layoutParams.width = DensityUtil.screenWidth()
        layoutParams.height = DensityUtil.screenWidth()
        binding.imgBehind.requestLayout()

        val frontParams = binding.imgFront.layoutParams
        frontParams.width = DensityUtil.screenWidth()
        frontParams.height = DensityUtil.screenWidth()
        binding.imgFront.requestLayout()

        // 加载图片 (硬编码的图片)
        Glide.with(this)
            .load(R.drawable.ic_photo_repair_example_new)
            .apply(RequestOptions().transform(CenterCrop()))
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide hand the failure on to the target as usual. No
                    // animation starts and animator stays null.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {

                    val drawable = resource
                    // 使用 ClipDrawable 包裹原始的 Drawable
                    val clipDrawable = ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL)
                    binding.imgBehind.setImageDrawable(clipDrawable)

                    // The animation range is the screen width in pixels, the same value used to
                    // size the image views.
                    val screenWidth = DensityUtil.screenWidth().toFloat()

                    // 创建一个 ValueAnimator 来平滑地动画化 ClipDrawable 的 level 变化
                    animator = ValueAnimator.ofFloat(0f, screenWidth, 0f).apply {
                        duration = 5000
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = LinearInterpolator()

                        addUpdateListener(ClipUpdateListener(screenWidth, clipDrawable, this@PhotoRepairActivity))
                        addListener(ClipAnimatorListener(this@PhotoRepairActivity, clipDrawable))

                        start()
                    }
                    // true keeps the ClipDrawable on screen; Glide would otherwise put the plain picture over it
                    return true
                }
            })
            .into(binding.imgBehind)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The infinite animation and both of its listeners hold this activity, so without the
        // cancel it would keep running after the page is gone.
        animator?.cancel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions dispatches the result to the callbacks on this activity. When code 1024
        // is fully granted, it also runs the @AfterPermissionGranted(1024) method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Closes this page whenever a FinishEvent is posted, and the event is delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFinish(event: FinishEvent) {
        finish()
    }

    /**
     * Called by EasyPermissions once every permission asked for under 1024 is granted. It retries
     * with the id stored before the request.
     */
    @AfterPermissionGranted(1024)
    private fun grantedPicture() {
        startChooseWithPermission(pendingTemplateId)
    }

    /**
     * Picks the rationale text by request code and shows a dialog that leads to the app settings.
     * This class asks only with 1024, and unknown codes get an empty rationale. Coming back from
     * settings lands in onActivityResult.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        val contentString = when (requestCode) {
            1024 -> "开启相册权限，即可开始美化照片"

            1025 -> "开启相机、相册权限，即可开始拍摄"

            else -> ""
        }

        val builder = AppSettingsDialog.Builder(this)
        builder.setPositiveButton("去开启")
        builder.setTitle("权限未开启")
        builder.setRationale(contentString)
        builder.build().show()
    }

    /**
     * Banner page binder that treats the first page as selected: position 0 shows `selected` and
     * hides `img`, and every other page does the reverse. The rounded picture, with radius 10, is
     * loaded into `img` even when it is hidden.
     */
    class Adapter : BaseBannerAdapter<TemplateBean>() {
        override fun bindData(holder: BaseViewHolder<TemplateBean>, data: TemplateBean, position: Int, pageSize: Int) {
            val binding = ItemTemplateCategoryBinding.bind(holder.itemView)
            if (position == 0) {
                binding.img.visibility = View.GONE
                binding.selected.visibility = View.VISIBLE
            } else {
                binding.selected.visibility = View.GONE
                binding.img.visibility = View.VISIBLE
            }
            AppUtils.loadRoundedImage(data.image, binding.img, 10f)
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_template_category
        }
    }

    companion object
}
