/*
 * Runs the feedback form: the user picks a category in a three-column grid, types a description
 * and a phone number, then submits. The submit click reads the selected category and branches.
 * Refund requests only check a second phone field and then open a confirmation dialog. Every other
 * category is validated and sent through the presenter's submitFeedback. selectedType is written
 * at submit time and read later in onSubmitSuccess, which picks the result dialog from
 * optionTexts. menuItems holds the grid's selection state and is built in onCreateFollow.
 */
package com.qb.camera.module.mine.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import callbacks.RefundCancelListener
import callbacks.RefundConfirmListener
import callbacks.ResultDialogConfirmListener
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.databinding.ActivityFeedBackBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.mine.adapter.GuestionGridAdapter
import com.qb.camera.widget.GridSpacingItemDecoration
import com.shuyu.lpxja.R
import contracts.FeedbackView
import app.login.DialogUtils
import extensions.click
import d0.AppDataStore
import helper.DensityUtil
import f5.ChoosePayItemClickListener
import model.GuestionMenuItem
import presenters.HomeView
import state.AppState
import toast.ToastUtils

class FeedbackActivity : BaseActivity<ViewBinding, HomeView>(), FeedbackView {

    /**
     * Backs the category grid; the first item whose selected flag is set supplies the tag sent
     * with the feedback.
     */
    val menuItems: ArrayList<GuestionMenuItem> = ArrayList()

    /**
     * Empty until a submit passes validation; onSubmitSuccess compares it with "apply_refund" to
     * choose which result text to show.
     */
    var selectedType: String = ""
    /**
     * Packs the three values under the keys contact, content and tag and passes the map to the
     * presenter.
     */
    fun submitFeedback(content: String, contact: String, type: String) {
        val params = ArrayMap<String, Any>().apply {
            put("contact", contact)
            put("content", content)
            put("tag", type)
        }
        mPresenter.submitFeedback(params)
    }

    override fun getViewBinding(): ViewBinding = ActivityFeedBackBinding.inflate(layoutInflater)

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText(getString(R.string.mine_feed_back_text))
        ImmersionBar.with(this)
            .keyboardEnable(false)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .autoDarkModeEnable(true)
            .fitsSystemWindows(true)
            .init()
        (binding as ActivityFeedBackBinding).submitTv.click {
            val content = (binding as ActivityFeedBackBinding).feedbackContentEt.text?.trim().toString()
            val contact = (binding as ActivityFeedBackBinding).feedbackPhoneEt.text?.trim().toString()
            // With no item selected the tag becomes an empty string and falls into the ordinary
            // feedback branch.
            val tag = menuItems.filter { it.selected }
                .firstOrNull()?.key ?: ""
            // Refund requests skip the content check and validate only etPhone2, which must be
            // exactly 11 characters long. A 10-character entry shows the phone hint and stops.
            if ("apply_refund" == tag) {
                val zfbAccount = (binding as ActivityFeedBackBinding).etPhone2.text?.trim().toString()
                if (TextUtils.isEmpty(zfbAccount) || zfbAccount.length != 11) {
                    ToastUtils.show(getString(R.string.login_input_phone_text))
                    return@click
                }
                selectedType = tag
                // A refund is not submitted here; row 2 of optionTexts asks for confirmation, and
                // the confirm listener receives the account and tag.
                DialogUtils.showResultDialog(this@FeedbackActivity, optionTexts[2],
                    RefundCancelListener(this@FeedbackActivity),
                    RefundConfirmListener(this@FeedbackActivity, zfbAccount, tag)
                )
            } else {
                // Ordinary feedback needs non-empty content and a contact of exactly 11
                // characters, checked in that order, so only the first failure is toasted.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(getString(R.string.feedback_hint_2))
                    return@click
                }
                if (TextUtils.isEmpty(contact) || contact.length != 11) {
                    ToastUtils.show(getString(R.string.login_input_phone_text))
                    return@click
                }
                selectedType = tag
                submitFeedback(content, contact, tag)
            }
        }
        (binding as ActivityFeedBackBinding).tvContentTitle.text =
            HtmlCompat.fromHtml(resources.getString(R.string.feedback_hint_2_required),
                HtmlCompat.FROM_HTML_MODE_LEGACY)
        (binding as ActivityFeedBackBinding).tvPhoneTitle.text =
            HtmlCompat.fromHtml(resources.getString(R.string.feedback_hint_3_required),
                HtmlCompat.FROM_HTML_MODE_LEGACY)
        (binding as ActivityFeedBackBinding).feedbackPhoneTv.text =
            HtmlCompat.fromHtml(resources.getString(R.string.feedback_hint_3_required),
                HtmlCompat.FROM_HTML_MODE_LEGACY)
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the fixed
        // fallback text instead.
        val phone = if (TextUtils.isEmpty(AppState.networkStatus))
            "网络异常"
        else AppState.networkStatus
        (binding as ActivityFeedBackBinding).tvEmail.text = phone
        (binding as ActivityFeedBackBinding).tvEmail2.text = phone
        (binding as ActivityFeedBackBinding).tvEmailCopy.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever text tvEmail currently shows, including the fallback text.
            clipboard.setPrimaryClip(ClipData.newPlainText("email", (binding as ActivityFeedBackBinding).tvEmail.text))
            ToastUtils.show("已复制")
        }
        // The first category starts selected, so a fresh form submits with the function_suggest
        // tag.
        menuItems.add(GuestionMenuItem().apply {
            title = "功能建议"
            key = "function_suggest"
            selected = true
        })
        menuItems.add(GuestionMenuItem().apply {
            title = "闪退/崩溃"
            key = "code_crash"
        })
        // When AppState has no cached user, one is read from AppDataStore.mmkv. If mmkv is null,
        // the user stays null.
        if (AppState.userEntity == null) {
            val mmkv = AppDataStore.mmkv
            AppState.userEntity = mmkv?.c(UserEntity::class.java) as UserEntity?
        }
        val userEntity = AppState.userEntity
        // The refund category appears only for a loaded user with showRefundBtn set, and it sits
        // before "other", so the grid holds three or four items.
        if (userEntity!=null && userEntity.showRefundBtn) {
            menuItems.add(GuestionMenuItem().apply {
                title = "申请退款"
                key = "apply_refund"
            })
        }
        menuItems.add(GuestionMenuItem().apply {
            title = "其他"
            key = "other"
        })
        val layoutManager = GridLayoutManager(this, 3)
        // The spacing decoration is added only when the list has none, which keeps the spacing
        // from being applied twice.
        if ((binding as ActivityFeedBackBinding).gvMenu.itemDecorationCount == 0) {
            (binding as ActivityFeedBackBinding).gvMenu.addItemDecoration(GridSpacingItemDecoration(
                3,
                DensityUtil.pxToDp(resources.getDimension(R.dimen.dp_20))))
        }
        val guestionAdapter = GuestionGridAdapter(menuItems)
        (binding as ActivityFeedBackBinding).gvMenu.layoutManager = layoutManager
        (binding as ActivityFeedBackBinding).gvMenu.adapter = guestionAdapter
        // Item clicks go to ChoosePayItemClickListener, which is given the adapter and this
        // activity.
        guestionAdapter.customItemClickListener = ChoosePayItemClickListener(guestionAdapter, this, 2)
    }

    override fun createPresenter() = HomeView()

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        hideLoadingDialog()
    }

    /**
     * Only hides the loading dialog; no error message is shown.
     */
    override fun showError() {
        hideLoadingDialog()
    }

    override fun onSubmitSuccess() {
        ToastUtils.show("提交成功")
        // Row 1 is shown for a refund and row 0 for everything else. No cancel listener is passed,
        // so only the confirm action is wired.
        DialogUtils.showResultDialog(this,
            optionTexts[if ("apply_refund" == selectedType) 1 else 0], null,
            ResultDialogConfirmListener(this, 0)
        )
    }

    /**
     * Each row holds four strings. Rows 0 and 1 are the success texts with an empty third entry.
     * Row 2 is the refund confirmation with two button labels.
     */
    val optionTexts: Array<Array<String>> = arrayOf(
        arrayOf(
            "您的问题提交成功",
            "尊敬的用户，您的问题已提交成功，感谢您对我们的支持。",
            "",
            "确定"
        ),
        arrayOf(
            "您的退款申请已提交",
            "尊敬的用户，您的退款申请已提交成功，我们将尽快为您处理，请关注您的支付账户。",
            "",
            "确定"
        ),
        arrayOf(
            "确认申请退款",
            "尊敬的用户，请确认需要退款吗？提交退款申请审核通过后，退款会原路返回到您的支付账户，同时会关闭VIP服务。",
            "再想想",
            "确认退款"
        ),
    )
}
