/*
 * Lists templates in a banner and lets the user open the one under the banner's current item.
 * onCreateFollow requests the first page of the template list and hands the response to
 * TemplateListCallback together with this activity, and the button reads `templates` at the
 * banner's current index. Opening goes through checkPayThenOpen, which either sends the user to
 * payment or into the same storage-permission flow as the photo repair page. In that flow
 * pendingTemplateId carries the id across the request, the settings screen and grantedPicture.
 */
package com.qb.camera.module.compose.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import presenter.ComposePresenter

import listener.TemplateListCallback

import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.App
import com.qb.camera.databinding.ActivityTemplateCategoryBinding
import com.qb.camera.databinding.ItemTemplateCategoryBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.shuyu.lpxja.R
import com.umeng.analytics.MobclickAgent
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import contract.HairPaintView

import state.AppState

import app.util.AppUtils

import bean.TemplateBean

import views.addPressEffect
import extensions.click

import network.ApiClient

import result.ImageResult

import app.login.DevLog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import event.FinishEvent

class TemplateCategoryActivity : BaseActivity<ActivityTemplateCategoryBinding, ComposePresenter>(), HairPaintView,
    EasyPermissions.PermissionCallbacks {

    /**
     * Public list of templates. In this class it is only read, and the button ignores taps while
     * it is empty.
     */
    val templates = ArrayList<TemplateBean>()
    /**
     * Page number passed to templateList. It is reset to 1 on every onCreateFollow and never
     * advanced in this class.
     */
    private var page = 1

    private val permissions =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var pendingTemplateId: String = ""

    /**
     * Works like the photo repair version but also tags the intent with function "compose".
     * Request code 1024 must match grantedPicture for the retry to run.
     */
    private fun startChooseWithPermission(templateId: String) {
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            val intent = Intent(this, ChoosePictureActivity::class.java)
            intent.putExtra("templateId", templateId)
            intent.putExtra("templateCategoryId", "")
            intent.putExtra("function", "compose")
            startActivity(intent)
            finish()
        } else {
            pendingTemplateId = templateId
            EasyPermissions.requestPermissions(this, "请允许获取以下权限，否则功能无法正常使用", 1024, *permissions)
        }
    }

    /**
     * 模板点击：未付费跳转支付页，否则直接进入选图。
     */
    private fun checkPayThenOpen(templateId: String) {
        // A remaining free count for "image_seg" is enough without VIP. The payment page opens
        // without finishing this one, so going back returns here.
        if (AppState.isVip() || AppState.hasFreeCount("image_seg")) {
            startChooseWithPermission(templateId)
        } else {
            val intent = Intent()
            intent.setClass(this, ChoosePayActivity::class.java)
            intent.putExtra("from", 2)
            startActivity(intent)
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

    override fun onResume() {
        super.onResume()
    }

    override fun getViewBinding(): ActivityTemplateCategoryBinding {
        return ActivityTemplateCategoryBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): ComposePresenter {
        return ComposePresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Retries only when back from the settings dialog with every permission granted, using
            // the id stored before the request.
            if (EasyPermissions.hasPermissions(this, *permissions)) {
                startChooseWithPermission(pendingTemplateId)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText("花海")
        if (AppState.privacyAgreed) {
            if (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY")
                || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY")
            ) {
                MobclickAgent.onEvent(App.instance, "masterplate_page")
                DevLog.logError("um eventId：${"masterplate_page"}")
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
        binding.btn.click {
            if (templates.isNotEmpty()) {
                // currentItem may not be a valid index into `templates`, for example 3 when only
                // three templates exist, so such taps are skipped rather than throwing.
                val selectedPosition = binding.banner.currentItem
                if (selectedPosition < templates.size) {
                    // The event is reported before the payment check, so it counts even when the
                    // user is then sent to payment.
                    AppUtils.reportUserEvent(
                        "masterplate_click",
                        templates[selectedPosition].title
                    )
                    checkPayThenOpen(templates[selectedPosition].id)
                }
            }
        }
        page = 1
        // Asks for page 1 with the arguments as given. TemplateListCallback receives the response
        // together with this activity.
        ApiClient.Holder.instance.service().templateList("10", page, 20).schedule().subscribe(TemplateListCallback(this))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFinish(event: FinishEvent) {
        finish()
    }

    /**
     * Called by EasyPermissions once every permission asked for under 1024 is granted, and opens
     * picture choice with the stored id.
     */
    @AfterPermissionGranted(1024)
    private fun grantedPicture() {
        startChooseWithPermission(pendingTemplateId)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Chooses the rationale by request code. This class only asks with 1024, and any other
        // code falls to the second text or an empty one.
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
     * The highlighted page is fixed when the adapter is built. With selectedPosition 2, the third
     * page shows `selected` and hides `img`, so moving the highlight needs a new adapter.
     */
    class Adapter(private val selectedPosition: Int) : BaseBannerAdapter<TemplateBean>() {
        override fun bindData(holder: BaseViewHolder<TemplateBean>, data: TemplateBean, position: Int, pageSize: Int) {
            val binding = ItemTemplateCategoryBinding.bind(holder.itemView)
            if (position == selectedPosition) {
                binding.img.visibility = View.GONE
                binding.selected.visibility = View.VISIBLE
            } else {
                binding.selected.visibility = View.GONE
                binding.img.visibility = View.VISIBLE
            }
            // The rounded picture, with radius 10, is loaded even into the hidden `img` of the
            // selected page.
            AppUtils.loadRoundedImage(data.image, binding.img, 10f)
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_template_category
        }
    }

    companion object
}
