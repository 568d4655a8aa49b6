/*
 * Shows the settings screen and keeps its account section in step with the login state held in
 * AppState. A user counts as logged in when the cached UserEntity has a non-empty phone, and that
 * entity is refilled from AppDataStore when memory holds none. updateLoginView rebuilds the name,
 * the login prompt and the logout control from that state. onCreateFollow wires the fixed rows:
 * the agreement and privacy pages, account cancellation, the version text and the update check,
 * whose result returns through the UpdateView interface into showUpdateInfo. The login view is
 * redrawn in onResume and whenever a UserInfoEvent or CancelAccountEvent arrives.
 */
package com.qb.camera.module.mine.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.App
import com.qb.camera.databinding.ActivitySettingBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.home.model.bean.UserEntity
import com.shuyu.lpxja.R
import com.umeng.analytics.MobclickAgent
import app.util.AppUtils
import d0.AppDataStore
import state.AppState
import toast.ToastUtils
import account.LogoutCallback
import presenter.AboutUsPresenter
import contract.UpdateView
import dialog.UpdateDialogManager
import bean.UpdateInfo
import network.ApiClient
import extensions.click
import app.login.DevLog
import app.login.OneClickLogin
import app.login.ThinkingAnalytics
import events.CancelAccountEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import r4.UserInfoEvent

class SettingActivity : BaseActivity<ViewBinding, BasePresenter<*>>(), UpdateView {

    //判断是否登录
    fun isLoggedIn(): Boolean {
        // A null AppState.userEntity is refilled from AppDataStore.mmkv?.c before the check; if
        // mmkv is null the entity stays null and the user counts as logged out.
        if (AppState.userEntity == null) {
            AppState.userEntity =
                AppDataStore.mmkv?.c(UserEntity::class.java)
        }
        // A null entity and a null or empty phone both give false, so a stored user without a
        // phone is treated as logged out.
        val isLoggedIn = !(AppState.userEntity?.phone.isNullOrEmpty())
        return isLoggedIn
    }

    //判断显示哪个样式的布局
    fun updateLoginView() {
        if (isLoggedIn()) {
            //显示登录的布局
            (binding as ActivitySettingBinding).let {
                // Logging out records the click with the analytics tools, then runs logout, which
                // clears the in-memory user before the server call is sent.
                it.settingLogout.click {
                    if (AppState.privacyAgreed && (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty(
                            "YOUR_UMENG_APP_KEY"
                        ))
                    ) {
                        MobclickAgent.onEvent(App.instance, "user_center_set_log_out_click")
                        DevLog.logError("um eventId：" + "user_center_set_log_out_click")
                    }
                    ThinkingAnalytics.trackEvent("user_center_set_log_out_click")
                    logout(this)
                }
                it.tvSettingLoginName.visibility = View.VISIBLE
                if (AppState.userEntity == null) {
                    AppState.userEntity =
                        AppDataStore.mmkv?.c(UserEntity::class.java)
                }
                it.tvSettingLoginName.text =
                    if (AppState.userEntity == null || AppState.userEntity?.phone == null) "未知" else AppState.userEntity?.phone

                it.settingLoginTv.visibility = View.VISIBLE
                it.tvSettingPleaseLogin.visibility = View.GONE
                it.settingLogout.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
        } else {
            //显示未登录的布局
            (binding as ActivitySettingBinding).let {
                it.tvSettingLoginName.visibility = View.GONE
                it.tvSettingPleaseLogin.visibility = View.VISIBLE
                // This ARGB colour has alpha 0x4B, about 29% opaque black, which greys out the
                // logout text.
                it.settingLogout.setTextColor(Color.parseColor("#4b000000"))
                // An empty handler leaves logout inert while no one is logged in.
                it.settingLogout.click { }
                it.settingLoginTv.click {
                    // Rechecks at tap time, because the login state may have changed since the
                    // view was drawn.
                    if (isLoggedIn()) return@click
                    OneClickLogin.startLogin(3, this)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun logout(settingActivity: SettingActivity) {
            // The in-memory user is dropped and AppDataStore.mmkv?.q is called before the request
            // is enqueued, so the local state does not wait on the server; LogoutCallback receives
            // this activity to act on the response.
            AppState.userEntity = null
            AppDataStore.mmkv?.q()
            ApiClient.Holder.instance.service().logout().enqueue(LogoutCallback(settingActivity))
        }
    }

    //实现UpdateView的方法
    override fun showError() {}
    override fun showLoading() {}
    override fun hideLoading() {}

    override fun getViewBinding(): ViewBinding = ActivitySettingBinding.inflate(layoutInflater)

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText(getString(R.string.main_setting_text))
        ImmersionBar.with(this).run {
            keyboardEnable(false)
            statusBarColor(R.color.white)
            statusBarDarkFont(true)
            autoDarkModeEnable(true)
            fitsSystemWindows(true)
            init()
        }

        //用户协议
        (binding as ActivitySettingBinding).settingUserPrivateTv.click {
            startActivity(Intent(this, HtmlWebActivity::class.java).apply {
                putExtra("title", "用户协议")
                putExtra("url", AppUtils.getUserAgreementUrl())
            })
        }
        //隐私政策
        (binding as ActivitySettingBinding).settingPrivateTv.click {
            startActivity(Intent(this, HtmlWebActivity::class.java).apply {
                putExtra("title", "隐私政策")
                putExtra("url", AppUtils.getPrivacyPolicyUrl())
            })
        }
        //注销账号
        (binding as ActivitySettingBinding).settingAccountCancelTv.click {
            // The Umeng event is sent when AppState.privacyAgreed is set; the ThinkingAnalytics
            // event below is tracked either way.
            if (AppState.privacyAgreed && (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty(
                    "YOUR_UMENG_APP_KEY"
                ))
            ) {
                MobclickAgent.onEvent(App.instance, "user_center_set_log_off_click")
                DevLog.logError("um eventId：" + "user_center_set_log_off_click")
            }
            ThinkingAnalytics.trackEvent("user_center_set_log_off_click")
            // The cancellation screen opens only for a logged-in user; otherwise a toast says no
            // account is registered.
            if (isLoggedIn()) {
                startActivity(Intent(this, AccountCancelActivity::class.java))
            } else {
                ToastUtils.show("您还未注册账号")
            }
        }

        //获取本地版本号
        val context: Context = App.instance
        val packageManager = context.packageManager
        // If the package lookup fails, the version name is empty and the formatted text shows the
        // template with no version in it.
        val versionName: String = try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        (binding as ActivitySettingBinding).settingAppVersionTv.text = String.format(
            getString(R.string.about_us_app_version_text),
            versionName
        )
        //版本更新
        (binding as ActivitySettingBinding).settingUpdateTv.click { (mPresenter as AboutUsPresenter).checkUpdate() }

        //退出登录
        (binding as ActivitySettingBinding).settingLogout.click {
            logout(this)
        }
    }

    /**
     * Redrawing here picks up a login or cancellation made on another screen before the user
     * returned.
     */
    override fun onResume() {
        super.onResume()
        updateLoginView()
    }

    override fun showUpdateInfo(updateInfo: UpdateInfo) {
        // One UpdateDialogManager is created lazily and reused, and its context is pointed at this
        // activity each time before the dialog is shown.
        if (UpdateDialogManager.instance == null) UpdateDialogManager.instance = UpdateDialogManager()
        UpdateDialogManager.context = this
        UpdateDialogManager.instance?.showDialog(updateInfo, false)
    }

    override fun createPresenter(): BasePresenter<*> = AboutUsPresenter()

    /**
     * Both subscribers run on the main thread, so they can redraw the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfo(event: UserInfoEvent) {
        updateLoginView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelAccount(event: CancelAccountEvent) {
        updateLoginView()
    }

}
