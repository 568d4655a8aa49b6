package pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.pay.WXPayTask
import org.greenrobot.eventbus.EventBus
import r4.PayCancelEvent
import r4.PayErrorEvent
import r4.PaySuccessEvent

/** Hands the order to Alipay off the main thread and announces the outcome. */
class AlipayPayer(private val activity: Activity) {
    fun pay(orderInfo: String) {
        Thread {
            val status = PayTask(activity).payV2(orderInfo, true)["resultStatus"]
            EventBus.getDefault().post(
                when (status) {
                    "9000" -> PaySuccessEvent()
                    "6001" -> PayCancelEvent()
                    else -> PayErrorEvent()
                }
            )
        }.start()
    }
}

/** Hands the order to WeChat off the main thread and announces the outcome. */
class WechatPayer(private val activity: Activity) {
    fun pay(orderInfo: String) {
        Thread {
            EventBus.getDefault().post(
                when (WXPayTask(activity).pay(orderInfo)) {
                    0 -> PaySuccessEvent()
                    -2 -> PayCancelEvent()
                    else -> PayErrorEvent()
                }
            )
        }.start()
    }
}
