/*
 * Runs a VIP purchase screen: it shows product tiles, a looping banner, a background video and a
 * privacy-consent line, and turns a tap on the open button into an order request and then a
 * third-party payment. Products arrive through showProducts, which binds the first one with
 * bindProduct; this sets selectedProduct, and the pay-way chips change selectedPayWay, which the
 * button, the analytics and startPayment all read. startPayment checks consent and login, disables
 * the button and asks the presenter for an order, and onPayResult passes the returned payData to
 * the Alipay or WeChat payer through launchPay. EventBus pay events then show a toast, track the
 * outcome and re-enable the button on cancel or error, while fromSource, read once from the
 * intent, picks the close behaviour and every analytics page label.
 */
package com.qb.camera.module.home.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.App
import com.qb.camera.databinding.ActivityChoosePayBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.home.adapter.ChoosePayAdapter
import com.qb.camera.module.home.adapter.BuyVipPayWayAdapter
import com.qb.camera.module.home.adapter.VIPBannerAdapter
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.mine.ui.HtmlWebActivity
import com.qb.camera.utils.Animtors
import com.qb.camera.widget.GridSpacingItemDecoration
import com.qb.camera.widget.LooperLayoutManager
import com.qb.report.DeviceConfigure
import com.shuyu.lpxja.R
import d0.AppDataStore
import state.AppState
import f5.ChoosePayItemClickListener
import app.util.AppUtils
import toast.ToastUtils
import h5.Attribution
import h5.BannerItem
import h5.ChoosePayItem
import h5.OrderParams
import h5.OrderRequest
import h5.PayResult
import h5.PayWay
import h5.ProductList
import i5.ChoosePayPresenter
import j5.PrivacyCheckListener
import k5.ChoosePayView
import toast.IconToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import extensions.bindVipOpenVisual
import extensions.click
import r4.PayCancelEvent
import r4.PayErrorEvent
import r4.PaySuccessEvent
import r4.UserInfoEvent
import pay.AlipayPayer
import pay.WechatPayer
import app.login.DevLog
import app.login.OneClickLogin
import app.login.ThinkingAnalytics
import app.login.VideoPlayerThread
import java.math.BigDecimal

class ChoosePayActivity : BaseActivity<ActivityChoosePayBinding, ChoosePayPresenter>(), ChoosePayView,
    TextureView.SurfaceTextureListener {

    /**
     * Product whose terms the button, privacy text and payment analytics reflect; null until
     * showProducts binds its first item.
     */
    private var selectedProduct: ChoosePayItem? = null
    /**
     * Pay way used when the order is placed; bindProduct resets it to the product's first pay way,
     * and a chip tap replaces it.
     */
    private var selectedPayWay: PayWay? = null
    /**
     * Read from the "from" intent extra; a missing extra gives 0, so the screen then behaves as if
     * opened from the start page.
     */
    private var fromSource = 0 // 来自哪个页面

    override fun getViewBinding(): ActivityChoosePayBinding {
        return ActivityChoosePayBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): ChoosePayPresenter {
        return ChoosePayPresenter()
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        // Light status-bar text, a hidden navigation bar and fitsSystemWindows(false) let the
        // background video draw edge to edge.
        ImmersionBar.with(this).statusBarDarkFont(false).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .fitsSystemWindows(false)
            .init()
        // Source 0 shows the text close button, which also opens MainActivity; any other source
        // shows the icon, which only finishes this screen.
        fromSource = intent.getIntExtra("from", 0)
        if (fromSource == 0) {
            binding.choosePayCloseTv.visibility = View.VISIBLE
            binding.choosePayCloseIv.visibility = View.GONE
            //起始页进入VIP支付页
            AppUtils.reportUserEvent("start_vip_page", "", "")
        } else {
            binding.choosePayCloseTv.visibility = View.GONE
            binding.choosePayCloseIv.visibility = View.VISIBLE
            //其他页进入VIP支付页
            AppUtils.reportUserEvent("other_vip_page", "", "")
        }
        val args = HashMap<String, Any?>()
        args["enter_page"] = getEnterPage()
        ThinkingAnalytics.trackEventWithParams("vip_page", args)
        // The trial status is requested only after privacy consent; isTrial stays false when the
        // config is disabled, and the presenter receives it as the string "true" or "false".
        if (AppState.privacyAgreed) {
            var isTrial = false
            if (!AppState.isConfigDisabled) {
                isTrial = AppState.appConfig!!.trial
            }
            mPresenter.applyTrialStatus(if (isTrial) "true" else "false")
        } else {
            ToastUtils.show("您尚未同意隐私政策，请退出应用重新进入并同意")
        }
        // Kept so onDestroy can cancel the button's looping effect.
        tipsAnimator = binding.choosePayOpenTv.bindVipOpenVisual()

        binding.choosePayRv.layoutManager = GridLayoutManager(this, 3)
        // Adding the 12dp spacing only when none exists keeps the gap from doubling if this setup
        // runs again on the same RecyclerView.
        if (binding.choosePayRv.itemDecorationCount == 0) {
            // 布局添加分割线 12dp
            binding.choosePayRv.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    resources.getDimension(R.dimen.dp_12).toInt()
                )
            )
        }

        binding.choosePayCloseIv.click {
            ThinkingAnalytics.trackEvent("vip_close")
            finish()
        }
        binding.choosePayCloseTv.click {
            ThinkingAnalytics.trackEvent("vip_close")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // The consent box starts from the app-wide default; startPayment's caller checks this box
        // before any order is placed.
        binding.choosePayCb.isChecked = AppState.defaultPrivacyChecked
        // Registering the listener here makes the background video start in
        // onSurfaceTextureAvailable once the TextureView has a surface.
        binding.bgTextureView.surfaceTextureListener = this

        // Thirteen fixed banner images, each given an empty string as its first field and a
        // drawable as its second.
        val dataList: MutableList<BannerItem> = mutableListOf()
        dataList.add(BannerItem("", R.drawable.icon_bianlao_word))
        dataList.add(BannerItem("", R.drawable.icon_bianshenzaitaogongzhu_word))
        dataList.add(BannerItem("", R.drawable.icon_gufengmeiren_word))
        dataList.add(BannerItem("", R.drawable.icon_huanfaxing_word))
        dataList.add(BannerItem("", R.drawable.icon_hunshazhao_word))
        dataList.add(BannerItem("", R.drawable.icon_jichetoukui_word))
        dataList.add(BannerItem("", R.drawable.icon_laozhaopianxiufu_word))
        dataList.add(BannerItem("", R.drawable.icon_baby_gan_word))
        dataList.add(BannerItem("", R.drawable.icon_baqibianshen_word))
        dataList.add(BannerItem("", R.drawable.icon_mofabianshen_word))
        dataList.add(BannerItem("", R.drawable.icon_shuaibiti_word))
        dataList.add(BannerItem("", R.drawable.icon_tuzigeshou_word))
        dataList.add(BannerItem("", R.drawable.icon_zhaocaimao_word))
        val bannerAdapter = VIPBannerAdapter(dataList)
        binding.bannerRv.adapter = bannerAdapter
        // LooperLayoutManager is set before start() so the banner scrolls through the fixed list
        // in a loop.
        binding.bannerRv.layoutManager = LooperLayoutManager(this)
        binding.bannerRv.start()

        // Builds the consent line before any product exists; bindProduct rebuilds it once a
        // product is chosen.
        setupPrivacyText("")
    }

    /**
     * packNameText is appended after the linked title, so it takes neither the link colour nor the
     * click; bindProduct passes either "" or a leading full-width comma plus the package text.
     */
    fun setupPrivacyText(packNameText: String) {
        // The text-3 title is the default; a selected product whose name contains "试用" switches it
        // to the text-2 title.
        var stringResId = R.string.buy_vip_privacy_text3
        if (selectedProduct != null && selectedProduct!!.productName.contains(
                "试用"
            )
        ) {
            stringResId = R.string.buy_vip_privacy_text2
        }
        if (!("1" == "1")) {
            stringResId = R.string.about_us_user_private_text
        }
        val ssb = SpannableStringBuilder()
        ssb.append(getString(R.string.buy_vip_privacy_text))
        // start and end bracket the 《title》 part, so both spans cover exactly the book-title marks
        // and the text between them.
        val start = ssb.length
        ssb.append("《")
        ssb.append(getString(stringResId))
        ssb.append("》")
        val end = ssb.length
        // INCLUSIVE_EXCLUSIVE leaves the end open, so text appended later at position end is not
        // coloured.
        ssb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_0b81f9)),
            start,
            end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The ClickableSpan opens the agreement page; updateDrawState keeps the same blue and
        // removes the default link underline.
        ssb.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@ChoosePayActivity, HtmlWebActivity::class.java)
                    // The page title reuses the same string resource shown inside the 《》 marks.
                    intent.putExtra("title", getString(stringResId))
                    intent.putExtra(
                        "url",
                        if ("1" == "1") AppUtils.getServiceAgreementUrl() else AppUtils.getUserAgreementUrl()
                    )
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@ChoosePayActivity, R.color.color_0b81f9)
                    ds.isUnderlineText = false
                }
            },
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.append(packNameText)
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
        binding.choosePayPrivacyTv.movementMethod = LinkMovementMethod.getInstance()
        binding.choosePayPrivacyTv.text = ssb
        // A tap on the TextView itself toggles the consent box, and the listener is attached again
        // on every rebuild.
        binding.choosePayPrivacyTv.setOnClickListener {
            binding.choosePayCb.toggle()
        }
        binding.choosePayCb.setOnCheckedChangeListener(PrivacyCheckListener(this))
    }

    /**
     * Null or empty data leaves the grid unchanged; otherwise the items are copied into a new list
     * for ChoosePayAdapter.
     */
    override fun showProducts(data: ProductList?) {
        if (data != null && data.list.isNotEmpty()) {
            val tmp: MutableList<ChoosePayItem> = ArrayList()
            for (item in data.list) {
                tmp.add(item)
            }
            if (tmp.isNotEmpty()) {
                val adapter: BaseQuickAdapter<ChoosePayItem, BaseViewHolder> =
                    ChoosePayAdapter(tmp)
                binding.choosePayRv.adapter = adapter
                (binding.choosePayRv.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
                adapter.setOnItemClickListener(
                    ChoosePayItemClickListener(
                        adapter,
                        this,
                        1
                    )
                )
                //默认选中第一项
                val firstItem = tmp[0]
                // The first product is bound as the default selection, which also sets up the
                // button, privacy text and pay ways.
                bindProduct(firstItem)
                // deviceAttribution decides the reported attribution, and the first item's price
                // goes into the event.
                trackInterfaceResult(data.deviceAttribution, "成功", firstItem.sellPrice)
            }
        }
    }

    /**
     * isValid becomes the attribution label 成功 or 失败, and type is stored as the interface field.
     */
    fun trackInterfaceResult(isValid: Boolean, type: String?, price: String) {
        val args = HashMap<String, Any?>()
        args["enter_page"] = getEnterPage()
        args["interface"] = type
        args["attribution"] = if (isValid) "成功" else "失败"
        // The price is rounded up to two decimals before conversion, for example "9.991" gives
        // 10.00 and then 10.0; showProductsError passes "0", which gives 0.0.
        args["price"] = BigDecimal(price).setScale(2, BigDecimal.ROUND_UP).toDouble()
        ThinkingAnalytics.trackEventWithParams("vip_interface", args)
    }

    /**
     * A failed product load is tracked with a zero price and the loading dialog is dismissed.
     */
    override fun showProductsError() {
        trackInterfaceResult(false, "失败", "0")
        hideLoadingDialog()
    }

    /**
     * Selects a product and rewires the whole purchase area: the privacy text, the default pay
     * way, the open button's label and click, and the pay-way chips.
     */
    @SuppressLint("SetTextI18n")
    fun bindProduct(choosePayItem: ChoosePayItem) {
        // Stored first because setupPrivacyText reads selectedProduct to pick the trial or regular
        // agreement title.
        selectedProduct = choosePayItem
        val attributionList = choosePayItem.attributionList
        binding.choosePayHintTv.visibility = View.INVISIBLE
        if ("1" == "1") {
            val packageName =
                findAttributionValue(attributionList, "key3")
            if (packageName == null || packageName.isEmpty()) {
                setupPrivacyText("")
            } else {
                // Replaces a literal backslash followed by n with a real newline, so "a\nb" from
                // the attributes shows on two lines.
                val formatText = packageName.replace("\\n", "\n")
                setupPrivacyText("，${formatText}")
            }
        } else {
            setupPrivacyText("")
        }

        val payWayList = choosePayItem.payWayList
        // Each bind resets the pay way to the product's first one, so an earlier chip choice does
        // not carry over to a new product.
        selectedPayWay = payWayList[0]

        binding.choosePayOpenTv.visibility = View.VISIBLE

        val ifInstallApp =
            findAttributionValue(attributionList, "key4")
        // A non-empty key4 attribute overrides the button text; findAttributionValue gives "" when
        // the key is missing.
        if (!TextUtils.isEmpty(ifInstallApp)) {
            binding.choosePayOpenTv.text = ifInstallApp
        } else if (choosePayItem.sellPrice == "0.01") {
            binding.choosePayOpenTv.text = "1分钱试用3天超级会员"
        } else {
            // The price is rounded up to two decimals and trailing zeros are dropped, so "30.00"
            // shows as "30" and "9.90" as "9.9"; toPlainString avoids output such as "3E+1".
            val app = App.instance
            val vipStartMessage = app.resources.getString(R.string.choose_pay_open_text)
            binding.choosePayOpenTv.text = SpannableStringBuilder(
                String.format(
                    vipStartMessage,
                    BigDecimal(choosePayItem.sellPrice).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros()
                        .toPlainString()
                )
            ).apply {
                // Only the first character of the formatted text gets the smaller sp_11 size.
                setSpan(
                    AbsoluteSizeSpan(
                        app.resources.getDimensionPixelOffset(R.dimen.sp_11)
                    ), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }

        // The click handler is replaced on each bind, so it captures this choosePayItem but reads
        // selectedPayWay at tap time, which picks up later chip changes.
        binding.choosePayOpenTv.click {
            val payWay = selectedPayWay
            if (payWay == null) {
                return@click
            }
            val item = choosePayItem
            // Without consent the tip is shown, animated and hidden again when the animation ends,
            // and no order is placed.
            if (!binding.choosePayCb.isChecked) {
                binding.tvPrivacyCheckedTips.setVisibility(View.VISIBLE)

                val animator = Animtors.start(
                    this@ChoosePayActivity.lifecycle,
                    binding.tvPrivacyCheckedTips
                )

                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        binding.tvPrivacyCheckedTips.visibility = View.GONE
                    }
                })
                return@click
            }
            // 订阅，则弹框
            if (item.isSubscribe && AppState.showSubscribeRule) {
                // Subscription products open the rule dialog first, and payment starts only from
                // its agree callback.
                val period = item.periodOrderIntroduce
                val onAgree = { startPayment(this@ChoosePayActivity, item, payWay) }
                ChoosePayRuleDialog(
                    this@ChoosePayActivity,
                    period.steps,
                    onAgree
                ).show()
                return@click
            }
            // Non-subscription products, or all products when the subscribe rule is switched off,
            // go straight to payment.
            startPayment(this@ChoosePayActivity, item, payWay)
        }
        // The chip row appears only when there is a real choice; a single pay way is used without
        // being shown.
        if (payWayList.size > 1) {
            binding.payWayRv.visibility = View.VISIBLE
            val payWayAdapter: BaseQuickAdapter<PayWay, BaseViewHolder> =
                BuyVipPayWayAdapter(payWayList)
            binding.payWayRv.adapter = payWayAdapter
            (binding.payWayRv.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            binding.payWayRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            // A chip tap updates both the pay way used for payment and the adapter's highlighted
            // position, then redraws every chip.
            payWayAdapter.setOnItemClickListener { _, _, position ->
                selectedPayWay = payWayAdapter.getItem(position)
                (payWayAdapter as BuyVipPayWayAdapter).selectedPosition = position
                payWayAdapter.notifyDataSetChanged()
            }
        } else {
            binding.payWayRv.visibility = View.GONE
        }
    }

    /**
     * Nothing happens for a null result or when needPay is false; the pay-way code chooses which
     * payer receives the raw payData string.
     */
    override fun onPayResult(result: PayResult?) {
        if (result == null) {
            return
        }
        val payData = result.payData
        if (payData.needPay) {
            // 支付不同的支付方式
            try {
                // "alipay" maps to 4097 and "wepay" to 4098, the two codes launchPay checks; any
                // other code launches nothing.
                if (payData.payWayCode == "alipay") {
                    launchPay(payData.payData.toString(), 4097)
                } else if (payData.payWayCode == "wepay") {
                    launchPay(payData.payData.toString(), 4098)
                }
            } catch (e: Exception) {
                // A failure while launching is only logged, and the button stays in whatever state
                // startPayment left it.
                DevLog.logError("订单异常：" + e.message)
            }
        }
    }

    override fun hideLoading() {
        hideLoadingDialog()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    /**
     * Re-enables the open button that startPayment disabled, so the user can try again after an
     * error.
     */
    override fun showError() {
        binding.choosePayOpenTv.isEnabled = true
    }

    /**
     * A null payData or a code other than 4097 or 4098 does nothing.
     */
    fun launchPay(payData: String?, payCode: Int) {
        if (payData == null) {
            return
        }
        when (payCode) {
            4098 -> {
                WechatPayer(this).pay(payData)
            }
            4097 -> {
                AlipayPayer(this).pay(payData)
            }
        }
    }

    /**
     * A cancelled payment is handled like a failure: the button is re-enabled, a failure toast
     * with an error code is shown and payment_fail is tracked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPaySuccess(payEvent: PayCancelEvent) {
        binding.choosePayOpenTv.isEnabled = true
        val tips = getString(R.string.pay_failed_text)
        val qid = DeviceConfigure.getQID()
        val length = qid.length
        // The error code is the last six characters of the QID when it is longer than six, for
        // example "abcdefghij" gives "efghij"; otherwise it is "100000".
        val errorCode = if (length > 6) qid.substring(length - 6, length) else "100000"
        val errorMsgTips = "(错误码:" + errorCode + ")"
        IconToast.show(R.drawable.ic_toast_failed, tips, errorMsgTips)
        trackPaymentEvent("payment_fail")
    }

    /**
     * Success is reported under the start-page or other-page event, tracked, and then passed to
     * the presenter; the button stays disabled on this path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPaySuccess(payEvent: PaySuccessEvent) {
        val tips = getString(R.string.pay_success_text)
        IconToast.show(R.drawable.ic_toast_success, tips, "")
        if (fromSource == 0) {
            //起始页支付成功
            AppUtils.reportUserEvent("start_payment_success", "", "")
        } else {
            //其他页支付成功
            AppUtils.reportUserEvent("other_payment_success", "", "")
        }
        trackPaymentEvent("payment_success")
        mPresenter.paySuccessApply()
    }

    /**
     * Same handling as the cancel event: re-enable the button, show the QID-based error code and
     * track payment_fail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPayError(payEvent: PayErrorEvent) {
        binding.choosePayOpenTv.isEnabled = true
        val tips = getString(R.string.pay_failed_text)
        val qid = DeviceConfigure.getQID()
        val length = qid.length
        val errorCode = if (length > 6) qid.substring(length - 6, length) else "100000"
        val errorMsgTips = "(错误码:" + errorCode + ")"
        IconToast.show(R.drawable.ic_toast_failed, tips, errorMsgTips)
        trackPaymentEvent("payment_fail")
    }

    /**
     * Labels come from the current selection, and missing values are sent as empty strings.
     */
    fun trackPaymentEvent(eventName: String) {
        val args = HashMap<String, Any?>()
        args["enter_page"] = getEnterPage()
        args["payment_type"] = selectedProduct?.productName ?: ""
        args["payment_method"] = selectedPayWay?.name ?: ""
        ThinkingAnalytics.trackEventWithParams(eventName, args)
    }

    /**
     * Maps sources 0 to 3 onto page labels; any other value gives an empty label.
     */
    fun getEnterPage(): String {
        return when (fromSource) {
            0 -> "start" // 起始页
            1 -> "home" // 首页
            2 -> "making" // 制作页
            3 -> "my" // 我的页
            else -> ""
        }
    }

    /**
     * The slide-in-from-bottom transition is applied while the window is being set up.
     */
    override fun setWindowFlag() {
        super.setWindowFlag()
        overridePendingTransition(R.anim.push_bottom_in, R.anim.bottom_silent) //页面打开和关闭时的动画
    }

    private var tipsAnimator: ObjectAnimator? = null

    /**
     * Cancels the button effect and stops the video thread so neither outlives the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        tipsAnimator?.cancel()
        videoThread?.interrupt()
    }

    /**
     * A null user is ignored; otherwise the merged user is stored, other screens are told through
     * UserInfoEvent, and the page closes.
     */
    override fun onLoginSuccess(data: UserEntity?) {
        if (data != null) {
            if (AppState.userEntity == null) {
                AppState.userEntity = AppDataStore.mmkv?.c(UserEntity::class.java)
            }
            // The token from the stored user is copied onto the new user data before it replaces
            // AppState.userEntity and is persisted. That is why the stored user is loaded first when
            // memory is empty.
            data.token = AppState.userEntity?.token
            AppState.userEntity = data
            AppDataStore.mmkv?.f(data)
            EventBus.getDefault().post(UserInfoEvent())
            // Copies the current product's price into app state.
            AppState.sellPrice = selectedProduct!!.sellPrice
            // Only the start-page entry goes on to MainActivity; other sources just return to the
            // previous screen.
            if (fromSource == 0) {
                startActivity(Intent(this, MainActivity::class.java))
            }
            // 关闭当前的页面
            finish()
        }
    }

    private var videoThread: VideoPlayerThread? = null
    private var videoSurface: Surface? = null

    /**
     * The asset file depends on the current background-music setting, and the player thread
     * renders into a Surface wrapping this texture.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        videoSurface = Surface(surface)
        val fileName: String = if (AppState.isCurrentBackMusic()) {
            "video_vip_nature.mp4"
        } else {
            "video_vip_gy.mp4"
        }
        val assetFileDescriptor = resources.assets.openFd(fileName)
        // The thread keeps the surface reference, and onSurfaceTextureDestroyed releases it after
        // interrupting the thread.
        videoThread = VideoPlayerThread(videoSurface!!, binding.bgTextureView, assetFileDescriptor)
        videoThread!!.start()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning true lets the TextureView release the SurfaceTexture. The player thread stops with
     * it and starts again when the surface is available again.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        videoThread?.interrupt()
        videoSurface?.release()
        videoSurface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * The companion holds the attribute lookup and the payment start; as members of the class,
     * they can read the activity's private fields.
     */
    companion object attributionFinder {

        /**
         * Pairs are read with component1 as name and component2 as value, and the first name equal
         * to key wins.
         */
        fun findAttributionValue(attributionList: java.util.ArrayList<Attribution>?, key: String): String? {
            // A null or empty list gives "" rather than null, as a missing key does.
            if (attributionList.isNullOrEmpty()) {
                return ""
            }
            for (attr in attributionList) {
                val name = attr.component1()
                val value = attr.component2()
                if (key == name) {
                    return value
                }
            }
            return ""
        }

        /**
         * Runs the consent and login checks, disables the button and requests the order; when a
         * PayResult then reaches onPayResult, the payer is launched.
         */
        fun startPayment(
            activity: ChoosePayActivity,
            item: ChoosePayItem,
            payWay: PayWay
        ) {
            // Without privacy consent no order is requested and the button stays enabled.
            if (!AppState.privacyAgreed) {
                ToastUtils.show("您尚未同意隐私政策，请退出应用重新进入并同意")
                return
            }
            // Disabled to block repeated orders; the cancel and error events, showError and the
            // login redirect re-enable it.
            activity.binding.choosePayOpenTv.isEnabled = false
            if (activity.fromSource == 0) {
                //起始页
                AppUtils.reportUserEvent("start_vip_but_click", "", "")
            } else {
                AppUtils.reportUserEvent("other_vip_but_click", "", "")
            }
            val args = HashMap<String, Any?>()
            args["enter_page"] = activity.getEnterPage() // 页面来源
            args["attribution"] = activity.selectedPayWay?.name ?: "" // 归因
            // The tracked price is rounded up to two decimals, as in trackInterfaceResult.
            args["price"] = BigDecimal(activity.selectedProduct?.sellPrice ?: "")
                .setScale(2, BigDecimal.ROUND_UP).toDouble() // 价格
            ThinkingAnalytics.trackEventWithParams("vip_open_click", args)
            val productId = item.productId
            val skuId = item.productSkuId
            val payType = payWay.id
            // Phone login is required only when the config is enabled and its login flag is set.
            var showPhone = false
            if (!AppState.isConfigDisabled) {
                showPhone = AppState.appConfig!!.login
            }
            if (showPhone) {
                // The user is loaded from storage when memory is empty, so a phone saved earlier
                // still counts.
                if (AppState.userEntity == null) {
                    AppState.userEntity = AppDataStore.mmkv?.c(UserEntity::class.java)
                }
                val userInfo = AppState.userEntity
                // With no phone the button is re-enabled and one-click login starts instead of the
                // order.
                if (userInfo?.phone.isNullOrEmpty()) {
                    activity.binding.choosePayOpenTv.isEnabled = true
                    OneClickLogin.startLogin(0, activity)
                    return
                }
            }
            // The order carries the product id, the fixed quantity field 1 and the SKU id, and the
            // chosen pay way's id goes alongside it.
            val payParams = OrderParams(productId, 1, skuId)
            val orderRequest = OrderRequest(payParams, payType)
            activity.mPresenter.requestOrder(orderRequest)
        }
    }
}
