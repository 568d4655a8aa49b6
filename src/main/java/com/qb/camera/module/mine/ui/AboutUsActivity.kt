/*
 * About screen that sets up the status bar, shows the rounded launcher icon and the app version,
 * and opens the user agreement, privacy policy and account cancel screens from its rows. The
 * update row asks AboutUsPresenter to check for updates. showUpdateInfo, from UpdateView, shows an
 * UpdateInfo in the shared UpdateDialogManager dialog.
 */
package com.qb.camera.module.mine.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import app.util.AppUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import u4.ImageLoader
import extensions.click
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.App
import com.qb.camera.databinding.ActivityAboutUsBinding
import com.qb.camera.module.base.BaseActivity
import com.shuyu.lpxja.R
import contract.UpdateView
import bean.UpdateInfo
import presenter.AboutUsPresenter
import helper.DensityUtil
import dialog.UpdateDialogManager

class AboutUsActivity : BaseActivity<ActivityAboutUsBinding, AboutUsPresenter>(), UpdateView {

    override fun getViewBinding() = ActivityAboutUsBinding.inflate(layoutInflater)

    override fun createPresenter() = AboutUsPresenter()

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText(getString(R.string.mine_about_us_text))
        val bar = ImmersionBar.with(this)
        bar.keyboardEnable(false)
        bar.statusBarColor(R.color.white)
        bar.statusBarDarkFont(true)
        bar.autoDarkModeEnable(true)
        bar.fitsSystemWindows(true)
        bar.init()
        // CenterCrop runs first, so the 5dp RoundedCorners are cut on the cropped bitmap.
        val requestOptions =
            RequestOptions().transform(
                MultiTransformation(CenterCrop(),
                    RoundedCorners(DensityUtil.dp2px(5f)))
                )
        ImageLoader.with(this).load(R.mipmap.ic_launcher).apply(
            requestOptions)
            .into(binding.aboutUsIv)
        // HtmlWebActivity gets a title extra and a url extra; the privacy row below follows the
        // same shape.
        binding.aboutUsUserPrivateTv.click { startActivity(Intent(this, HtmlWebActivity::class.java).apply {
            putExtra("title", "用户协议")
            putExtra("url", AppUtils.getUserAgreementUrl())
        }) }
        binding.aboutUsPrivateTv.click { startActivity(Intent(this, HtmlWebActivity::class.java).apply {
            putExtra("title", "隐私政策")
            putExtra("url", AppUtils.getPrivacyPolicyUrl())
        }) }
        binding.aboutUsAccountCancelTv.click { startActivity(Intent(this, AccountCancelActivity::class.java)) }
        // The version comes from the App instance's own package entry; if the lookup throws
        // NameNotFoundException, an empty string fills the version slot in the label.
        val context = App.instance
        val packageManager = context.packageManager
        val versionName: String = try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        binding.aboutUsAppVersionTv.text = String.format(getString(R.string.about_us_app_version_text), versionName)
        binding.aboutUsUpdateTv.click { mPresenter.checkUpdate() }
    }

    override fun showUpdateInfo(info: UpdateInfo) {
        // The dialog manager is created once and reused, but its static context is pointed at this
        // activity on every call before showDialog runs.
        if (UpdateDialogManager.instance == null) {
            UpdateDialogManager.instance = UpdateDialogManager()
        }
        UpdateDialogManager.context = this
        UpdateDialogManager.instance?.showDialog(info, false)
    }

    /**
     * The loading and error callbacks are empty, so no progress or failure is shown here.
     */
    override fun hideLoading() {}

    override fun showError() {}

    override fun showLoading() {}

    companion object {
        const val defaultFlag = 0
    }
}
