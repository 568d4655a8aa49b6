/*
 * Runs a VIP purchase screen. It loads product info through BuyVipPresenter, shows the price, hint
 * and pay-way picker, and turns the confirm tap into an order request. The presenter calls back
 * onProductInfoLoaded or onProductInfoFailed, then handleOrder, which passes the pay data to the
 * Alipay or WeChat payer. Payment outcomes arrive as EventBus events handled on the main thread.
 * Success asks the presenter for user info, whose callback stores it and opens MainActivity;
 * cancel or error returns there directly. The fields product and selectedPayWay are shared by the
 * confirm click and the analytics reports.
 */
package com.qb.camera.module.home.ui

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.App
import com.qb.camera.databinding.ActivityBuyVipBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.home.adapter.BuyVipPayWayAdapter
import com.qb.camera.module.home.model.bean.UserEntity
import com.shuyu.lpxja.R
import toast.ToastUtils
import toast.IconToast
import h5.OrderParams
import h5.OrderRequest
import h5.PayResult
import h5.PayWay
import bean.ProductInfo
import presenter.BuyVipPresenter
import click.AgreementSpan
import click.PayWayClickListener
import java.math.BigDecimal
import contract.BuyVipView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import r4.PayCancelEvent
import r4.PayErrorEvent
import r4.PaySuccessEvent
import pay.AlipayPayer
import pay.WechatPayer
import app.login.DevLog
import app.login.ThinkingAnalytics
import state.AppState
import d0.AppDataStore
import extensions.bindVipOpenVisual
import extensions.click

/**
 * The presenter is typed as BasePresenter<*> and cast to BuyVipPresenter at every use, so
 * createPresenter must keep returning a BuyVipPresenter or those casts throw ClassCastException.
 */
class BuyVipActivity : BaseActivity<ActivityBuyVipBinding, BasePresenter<*>>(), BuyVipView {

    companion object {
        /**
         * Position in payWayList of the pay way preselected when the product loads.
         */
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Kept only so onDestroy can cancel the animation started by bindVipOpenVisual.
     */
    private var sureAnimator: ObjectAnimator? = null
    private var product: ProductInfo? = null
    /**
     * Public, and the activity itself is handed to PayWayClickListener; the confirm click and
     * reportPayInterface read whatever value it holds when they run.
     */
    var selectedPayWay: PayWay? = null

    override fun createPresenter(): BasePresenter<*>? = BuyVipPresenter()

    override fun getViewBinding(): ActivityBuyVipBinding = ActivityBuyVipBinding.inflate(layoutInflater)

    override fun onCreateFollow(bundle: Bundle?) {
        ImmersionBar.with(this).statusBarDarkFont(false).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).fitsSystemWindows(false).init()
        // Without privacy consent no product is requested, so onProductInfoLoaded never runs and
        // the confirm click handler is never attached.
        if (AppState.privacyAgreed) {
            (mPresenter as BuyVipPresenter).requestProductInfo()
        } else {
            ToastUtils.show("您尚未同意隐私政策，请退出应用重新进入并同意")
        }
        ThinkingAnalytics.trackEvent("start_vip_page")
        binding.buyVipCloseIv.click {
            ThinkingAnalytics.trackEvent("start_vip_close")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        val ssb = SpannableStringBuilder()
        ssb.append(getString(R.string.buy_vip_privacy_text))
        // The span starts after the first string. For example, with 10 characters then 6,
        // AgreementSpan covers offsets 10 to 16, and EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of it.
        val start: Int = ssb.length
        ssb.append(getString(R.string.buy_vip_privacy_text2))
        ssb.setSpan(
            AgreementSpan(this),
            start,
            ssb.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, taps on the TextView never reach the AgreementSpan.
        binding.buyVipPrivacyTv.movementMethod = LinkMovementMethod.getInstance()
        binding.buyVipPrivacyTv.text = ssb
    }

    override fun onProductInfoLoaded(product: ProductInfo?) {
        if (product == null) return
        this.product = product
        reportVipInterface("成功", if (product.deviceAttribution) "成功" else "失败", product.sellPrice)
        // The price is rounded up to 2 places and trailing zeros are dropped: "19.901" gives
        // 19.91, "30.00" gives 30, and "29.9" gives 29.9. toPlainString keeps "100" from printing
        // as 1E+2. A non-numeric sellPrice makes BigDecimal throw NumberFormatException.
        binding.buyVipPriceTv.text = HtmlCompat.fromHtml(
            String.format(
                App.instance.resources.getString(R.string.choose_pay_price_text),
                BigDecimal(product.sellPrice).setScale(2, BigDecimal.ROUND_UP)
                    .stripTrailingZeros().toPlainString()
            ), HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        binding.buyVipSureTv.text = product.btnDesc

        // Only the second attribution entry is shown as the hint; with fewer than two entries the
        // hint is hidden.
        product.attributionList.let {
            if (it.size > 1) {
                binding.buyVipHintTv.text = it[1].attributionValue
                binding.buyVipHintTv.visibility = View.VISIBLE
            } else {
                binding.buyVipHintTv.visibility = View.GONE
            }
        }

        val wayArray = product.payWayList
        // Precondition: payWayList must not be empty, since index 0 is read before the size is
        // checked.
        selectedPayWay = wayArray[DEFAULT_INDEX]
        // With a single pay way the picker stays hidden and that way is used as is.
        if (wayArray.size > 1) {
            binding.payWayRv.visibility = View.VISIBLE
            val adapter = BuyVipPayWayAdapter(wayArray)
            binding.payWayRv.setAdapter(adapter)
            (binding.payWayRv.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            binding.payWayRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            adapter.setOnItemClickListener(PayWayClickListener(adapter, this))
        } else {
            binding.payWayRv.visibility = View.GONE
        }

        sureAnimator = binding.buyVipSureCl.bindVipOpenVisual()
        binding.buyVipSureCl.click {
            // The agreement checkbox gates every purchase attempt.
            if (!binding.buyVipCb.isChecked) {
                ToastUtils.show(getString(R.string.buy_vip_not_agree_privacy_text))
                return@click
            }
            // Disabled to block repeat taps while the order is in flight; showError and onPayFail
            // enable it again.
            binding.buyVipSureCl.isEnabled = false
            reportBuyInterface(if (product.deviceAttribution) "成功" else "失败", product.sellPrice)
            selectedPayWay?.let {
                // The order is always for quantity 1 of the loaded SKU, paid with the selected
                // way's id.
                val orderReq = OrderRequest(
                    OrderParams(product.productId, 1, product.productSkuId),
                    it.id
                )
                (mPresenter as BuyVipPresenter).generateProductOrder(orderReq)
            }
        }
    }

    override fun onProductInfoFailed() {
        // Reports a price of "0" and leaves confirm disabled, so nothing can be bought from this
        // screen.
        reportVipInterface("失败", "失败", "0")
        binding.buyVipSureCl.isEnabled = false
        hideLoadingDialog()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        hideLoadingDialog()
    }

    override fun showError() {
        binding.buyVipSureCl.isEnabled = true
        hideLoadingDialog()
    }

    override fun handleOrder(orderResult: PayResult?) {
        // Only an order with needPay set is dispatched, and only the codes "alipay" and "wepay"
        // reach a payer. Payer exceptions are logged and not rethrown.
        orderResult?.payData?.apply {
            if (this.needPay) {
                try {
                    if (this.payWayCode.equals("alipay")) {
                        payByAlpha(this.payData.toString())
                    } else if (this.payWayCode.equals("wepay")) {
                        payByWechat(this.payData.toString())
                    }
                } catch (e: Exception) {
                    DevLog.logError("订单异常：" + e.message)
                }
            }
        }
    }

    override fun onUserInfoLoaded(userInfo: UserEntity?) {
        userInfo?.let {
            // The incoming entity takes the token already held in memory, or loaded from mmkv if
            // memory is empty. It then replaces the in-memory entity and is written back before
            // the screen closes.
            if (AppState.userEntity == null) {
                AppState.userEntity = AppDataStore.mmkv?.c(UserEntity::class.java)
            }
            it.token = AppState.userEntity?.token
            AppState.userEntity = it
            AppDataStore.mmkv?.f(it)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both animations are stopped here so they do not keep running after the activity is
        // destroyed.
        sureAnimator?.cancel()
        binding.buyVipLottie.cancelAnimation()
    }

    private fun payByAlpha(payInfo: String?) {
        // A null pay string starts no payment.
        payInfo?.let {
            AlipayPayer(this).pay(payInfo)
        }
    }

    private fun payByWechat(payInfo: String?) {
        payInfo?.let {
            WechatPayer(this).pay(payInfo)
        }
    }

    /**
     * Cancel and error events both end in onPayFail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPayError(event: PayCancelEvent) {
        onPayFail()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPaySuccess(event: PayErrorEvent) {
        onPayFail()
    }

    /**
     * On success the presenter fetches fresh user info; its callback, onUserInfoLoaded, is what
     * closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPaySuccess(event: PaySuccessEvent) {
        IconToast.show(
            R.drawable.ic_toast_success, getString(R.string.pay_success_text), ""
        )
        (mPresenter as BuyVipPresenter).requestUserInfo()
        reportPayInterface("payment_success")
    }

    /**
     * Any failed payment sends the user to MainActivity instead of letting them retry here.
     */
    private fun onPayFail() {
        binding.buyVipSureCl.isEnabled = true
        IconToast.show(R.drawable.ic_toast_failed, getString(R.string.pay_failed_text))
        reportPayInterface("payment_fail")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun reportVipInterface(request: String, deviceAttribution: String, price: String) {
        val properties = HashMap<String, Any>()
        properties["interface"] = request
        properties["attribution"] = deviceAttribution
        // The price is rounded up to 2 places before conversion, so "9.991" is reported as 10.0.
        properties["price"] = BigDecimal(price).setScale(2, BigDecimal.ROUND_UP).toDouble()
        ThinkingAnalytics.trackEventWithParams("start_vip_interface", properties)
    }


    private fun reportBuyInterface(attribution: String, price: String) {
        val properties = HashMap<String, Any>()
        properties["attribution"] = attribution
        properties["price"] = BigDecimal(price).setScale(2, BigDecimal.ROUND_UP).toDouble()
        ThinkingAnalytics.trackEventWithParams("start_vip_click", properties)
    }

    private fun reportPayInterface(event: String) {
        val properties = HashMap<String, Any>()
        properties["enter_page"] = "start"
        // Empty strings are sent if the product or pay way was never set.
        properties["payment_type"] = product?.productName ?: ""
        properties["payment_method"] = selectedPayWay?.name ?: ""
        ThinkingAnalytics.trackEventWithParams(event, properties)
    }
}
