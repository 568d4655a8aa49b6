/*
 * Tests the multi-product pay screen under Robolectric against a local test backend. openPay opens
 * it with a "from" extra and waits until the product list shows 3 cards; card reads a text view
 * from one of them. The tests check how each card and the privacy text are drawn, which product is
 * selected, and how the agreement check gates ordering. They also cover failure toasts carrying
 * part of the device id, the subscription rules dialog before a paid WeChat order, and a
 * login-first path that signs in instead of ordering.
 */
package com.qb.camera.module.home

import android.content.Context
import android.graphics.Paint
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.nextTap
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.module.home.adapter.BuyVipPayWayAdapter
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.home.ui.MainActivity
import com.qb.report.DeviceConfigure
import com.shuyu.lpxja.R
import com.tencent.mm.opensdk.pay.WXPayTask
import d0.AppDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import state.AppConfig
import state.AppState

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class ChoosePayActivityTest : ScreenTest() {

    private fun openPay(from: Int): ChoosePayActivity {
        AppState.privacyAgreed = true
        val pay = open(ChoosePayActivity::class.java) { putExtra("from", from) }
        waitUntil { pay.binding.choosePayRv.childCount == 3 }
        return pay
    }

    private fun ChoosePayActivity.card(position: Int, id: Int) =
        binding.choosePayRv.getChildAt(position).findViewById<TextView>(id)

    @Test
    fun showsTheProductsAndAnUnpaidOrderFailsWithTheDeviceCode() {
        val backend = TestBackend.start()
        val pay = openPay(2)
        val binding = pay.binding
        // Opened with from = 2, the screen shows the close icon and hides the close text.
        assertEquals(View.VISIBLE, binding.choosePayCloseIv.visibility)
        assertEquals(View.GONE, binding.choosePayCloseTv.visibility)
        // The first card strikes through its old price, and the second card hides its old price
        // with INVISIBLE.
        assertEquals("¥30", pay.card(0, R.id.oldPriceTv).text.toString())
        assertTrue(pay.card(0, R.id.oldPriceTv).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(View.INVISIBLE, pay.card(1, R.id.oldPriceTv).visibility)
        assertEquals("推荐", pay.card(0, R.id.tagTv).text.toString())
        assertEquals("超值", pay.card(1, R.id.tagTv).text.toString())
        assertEquals(View.GONE, pay.card(2, R.id.tagTv).visibility)
        // The first card starts selected, and the open button shows its price of 18.
        assertTrue(binding.choosePayRv.getChildAt(0).isSelected)
        assertEquals("¥18 立即开通", binding.choosePayOpenTv.text.toString())
        assertTrue(binding.choosePayPrivacyTv.text.endsWith("《会员服务协议》，连续包月\n到期自动续费"))
        assertEquals(View.VISIBLE, binding.payWayRv.visibility)

        // Selecting the second card shows 88, hides the pay-way list and drops the renewal
        // sentence from the privacy text.
        binding.choosePayRv.getChildAt(1).performClick()
        waitUntil { binding.choosePayRv.getChildAt(1).isSelected && !binding.choosePayRv.getChildAt(0).isSelected }
        assertEquals("¥88 立即开通", binding.choosePayOpenTv.text.toString())
        assertEquals(View.GONE, binding.payWayRv.visibility)
        assertTrue(binding.choosePayPrivacyTv.text.endsWith("《会员服务协议》"))

        // Without the agreement the tip appears and no order is placed. Checking the box hides the
        // tip again.
        binding.choosePayOpenTv.performClick()
        assertEquals(View.VISIBLE, binding.tvPrivacyCheckedTips.visibility)
        binding.choosePayCb.isChecked = true
        assertEquals(View.GONE, binding.tvPrivacyCheckedTips.visibility)
        assertTrue(backend.orders().isEmpty())

        nextTap()
        // The button is disabled while the order runs and is enabled again once it ends.
        binding.choosePayOpenTv.performClick()
        assertFalse(binding.choosePayOpenTv.isEnabled)
        waitUntil { binding.choosePayOpenTv.isEnabled }
        assertEquals("年卡会员", backend.orders().single()["productName"].asString)
        // The failure toast ends with the last 6 characters of the device QID.
        assertEquals("支付失败(错误码:${DeviceConfigure.getQID().takeLast(6)})", iconToast())
        assertFalse(backend.orders().single()["paid"].asBoolean)
        assertFalse(pay.isFinishing)
    }

    @Test
    fun aSubscriptionShowsItsRulesAndAPaidOrderMakesAMember() {
        val backend = TestBackend.start()
        AppState.appConfig = AppConfig(subscribeRule = true)
        // The WeChat cashier returns 0 when the backend accepts the payment and -1 otherwise.
        WXPayTask.cashier = WXPayTask.Cashier { if (backend.pay(it)) 0 else -1 }
        val pay = openPay(0)
        val binding = pay.binding
        binding.payWayRv.tapItem("微信")
        // Choosing the "微信" pay way selects adapter position 1.
        assertEquals(1, (binding.payWayRv.adapter as BuyVipPayWayAdapter).selectedPosition)
        binding.choosePayCb.isChecked = true
        // With subscribeRule on, the rules dialog shows first, and the order is created only after
        // it is accepted.
        binding.choosePayOpenTv.performClick()
        val rules = ShadowDialog.getLatestDialog()
        assertEquals("1. 到期前24小时自动续费\n2. 可随时在支付平台取消", rules.findViewById<TextView>(R.id.ruleStepsTv).text.toString())
        assertTrue(backend.orders().isEmpty())
        rules.findViewById<View>(R.id.ruleAgreeTv).performClick()

        waitUntil { pay.isFinishing }
        assertEquals("支付成功", iconToast())
        assertTrue(backend.orders().single()["paid"].asBoolean)
        assertTrue(AppState.isVip())
        assertTrue(AppDataStore.mmkv!!.c(UserEntity::class.java)!!.vip)
        // sellPrice records the price of the bought product, which is the default first card.
        assertEquals("18", AppState.sellPrice)
        assertEquals(MainActivity::class.java.name, shadowOf(pay).nextStartedActivity.component!!.className)
    }

    @Test
    fun whenTheConfigAsksForLoginAUserWithoutPhoneSignsInInsteadOfOrdering() {
        val backend = TestBackend.start()
        // With login required, the device's line number becomes the user's phone, and no order is
        // placed.
        AppState.appConfig = AppConfig(login = true)
        PayTask.cashier = PayTask.Cashier { "9000" }
        val telephony = RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setLine1Number("13800005555")
        val pay = openPay(1)
        pay.binding.choosePayRv.getChildAt(1).performClick()
        pay.binding.choosePayCb.isChecked = true
        pay.binding.choosePayOpenTv.performClick()
        waitUntil { AppState.userEntity?.phone == "13800005555" }
        assertTrue(pay.binding.choosePayOpenTv.isEnabled)
        assertTrue(backend.orders().isEmpty())
    }
}
