/*
 * Account cancellation screen that shows the cancel text with the member's expiry date when one is
 * stored. It builds an agreement line whose tail is a colored clickable span, and asks for
 * confirmation when the agree button is tapped. The checkbox must be ticked before the confirm
 * dialog opens, and the dialog's buttons go to DialogCallbackListener. User data is taken from
 * AppState and, when that is empty, loaded from AppDataStore and kept there.
 */
package com.qb.camera.module.mine.ui

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import cancel.CancelDialogText
import cancel.DialogCallbackListener
import cancel.PrivacyClickableSpan
import extensions.click
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.databinding.ActivityAccountCancelBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.base.BaseView
import com.qb.camera.module.home.model.bean.UserEntity
import com.shuyu.lpxja.R
import state.AppState
import d0.AppDataStore
import toast.ToastUtils
import app.login.DialogUtils

class AccountCancelActivity : BaseActivity<ActivityAccountCancelBinding, BasePresenter<*>>(), BaseView {

    override fun getViewBinding() = ActivityAccountCancelBinding.inflate(layoutInflater)

    override fun createPresenter() = BasePresenter<BaseView>()

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText(getString(R.string.settings_account_cancel_title))
        val bar = ImmersionBar.with(this)
        bar.keyboardEnable(false)
        bar.statusBarColor(R.color.white)
        bar.statusBarDarkFont(true)
        bar.autoDarkModeEnable(true)
        bar.fitsSystemWindows(true)
        bar.init()
        binding.agreeTv.click {
            // This local value is read from the checkbox at tap time; it shadows the agreed field,
            // which this handler does not use.
            val agreed = binding.choosePayCb.isChecked

            val map = HashMap<String, String>().also { map ->
                map["check"] = if (agreed) "勾选" else "未勾选"
            }

            if (!agreed) {
                ToastUtils.show("请阅读并同意账户注销协议")
                return@click
            }
            // 首次使用时从 MMKV 读取用户信息
            if (AppState.userEntity == null) {
                AppState.userEntity = AppDataStore.mmkv?.c(UserEntity::class.java)
            }
            // A null user or a missing endDateTime gives an empty status block, so the dialog text
            // carries no expiry line.
            val endDateTime = AppState.userEntity?.endDateTime ?: ""
            if (endDateTime.isNotEmpty()) {
                "当前账号状态：\n会员有效期至：$endDateTime"
            } else {
                ""
            }.let { user ->
                val builder = String.format(getString(R.string.settings_account_cancel_again_content), user)
                // The title, the message and the two button labels are passed in that order.
                DialogUtils.showConfirmDialog(this, arrayOf("确认账号注销", builder, "再想想", "确认注销"), CancelDialogText, DialogCallbackListener(this))
            }
        }
        // This is the same lazy load as in the click handler; whichever runs first fills AppState
        // and the other reuses it.
        if (AppState.userEntity == null) {
            AppState.userEntity = AppDataStore.mmkv?.c(UserEntity::class.java)
        }
        val endDateTime = AppState.userEntity?.endDateTime ?: ""
        val user = if (endDateTime.isNotEmpty()) {
            "当前账号状态：\n会员有效期至：$endDateTime"
        } else {
            ""
        }
        // The first slot takes the app name from the report module's resources, and the second
        // takes the status block.
        binding.accountCancelContentTv.text =
            String.format(getString(R.string.settings_account_cancel_content), getString(com.qb.report.R.string.app_name), user)

        // 协议点击事件及样式调整
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(getString(R.string.settings_account_cancel_privacy_text))
        // start and end bracket only the second string; for example, lengths 6 and 4 give a span
        // over [6, 10).
        var start = spannableStringBuilder.length
        spannableStringBuilder.append(getString(R.string.settings_account_cancel_privacy_text2))
        var end = spannableStringBuilder.length
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_0b81f9)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The clickable span responds to taps only because LinkMovementMethod is set on the view
        // next.
        spannableStringBuilder.setSpan(PrivacyClickableSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.choosePayPrivacyTv.movementMethod = LinkMovementMethod.getInstance()
        binding.choosePayPrivacyTv.text = spannableStringBuilder

        // Tapping the agreement text flips the checkbox, and agreed follows it.
        binding.choosePayPrivacyTv.setOnClickListener {
            agreed = !binding.choosePayCb.isChecked
            binding.choosePayCb.isChecked = agreed
        }
    }

    override fun hideLoading() {}

    override fun showError() {}

    override fun showLoading() {}

    companion object {
        const val defaultFlag = 0
    }

    /**
     * It tracks the checkbox only through the agreement-text tap listener above.
     */
    var agreed = false

}
