package com.qb.camera.module.mine.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import app.util.AppUtils
import click.onSingleClick
import com.gyf.immersionbar.h_2
import com.qb.camera.App
import com.qb.camera.databinding.ActivityAboutUsBinding
import com.qb.camera.module.base.BaseActivity
import com.shuyu.lpxja.R
import contract.UpdateView
import entity.UpdateInfo
import presenter.AboutUsPresenter
import support.DensityUtil
import update.UpdateDialogManager

class AboutUsActivity : BaseActivity<ActivityAboutUsBinding, AboutUsPresenter>(), UpdateView {

    override fun getViewBinding() = ActivityAboutUsBinding.inflate(layoutInflater)

    override fun createPresenter() = AboutUsPresenter()

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText(getString(R.string.mine_about_us_text))
        val bar = h_2.r(this)
        bar.k()
        bar.o(R.color.white)
        bar.p(true)
        bar.b()
        bar.f(true)
        bar.i()
        val requestOptions =
            n2.g_2().w(
                u1.g_2(e2.h_2(),
                    e2.y_2(DensityUtil.dp2px(5f)))
                , true)
        u4.a_2.b(this).m(R.mipmap.ic_launcher).a(
            requestOptions)
            .F(binding.aboutUsIv)
        // Both legal pages open the same web activity. Only the title and url extras tell them
        // apart.
        binding.aboutUsUserPrivateTv.onSingleClick { startActivity(Intent(this, HtmlWebActivity::class.java).apply {
            putExtra("title", "用户协议")
            putExtra("url", AppUtils.getUserAgreementUrl())
        }) }
        binding.aboutUsPrivateTv.onSingleClick { startActivity(Intent(this, HtmlWebActivity::class.java).apply {
            putExtra("title", "隐私政策")
            putExtra("url", AppUtils.getPrivacyPolicyUrl())
        }) }
        binding.aboutUsAccountCancelTv.onSingleClick { startActivity(Intent(this, AccountCancelActivity::class.java)) }
        val context = App.getContext()
        val packageManager = context.packageManager
        // If the package lookup fails, the version shows as an empty string instead of crashing
        // the screen.
        val versionName: String = try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        binding.aboutUsAppVersionTv.text = String.format(getString(R.string.about_us_app_version_text), versionName)
        // Update results come back through showUpdateInfo.
        binding.aboutUsUpdateTv.onSingleClick { (mPresenter as AboutUsPresenter).checkUpdate() }
    }

    /**
     * The manager is created on first use. Its context is reassigned on every call, so the dialog
     * attaches to this activity.
     */
    override fun showUpdateInfo(info: UpdateInfo) {
        if (UpdateDialogManager.instance == null) {
            UpdateDialogManager.instance = UpdateDialogManager()
        }
        UpdateDialogManager.context = this
        UpdateDialogManager.instance?.showDialog(info, false)
    }

    /**
     * Loading and error states have no UI on this screen.
     */
    override fun hideLoading() {}

    override fun showError() {}

    override fun showLoading() {}

    companion object {
        const val defaultFlag = 0
    }
}
