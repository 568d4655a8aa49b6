/*
 * Tests the single-product VIP purchase screen under Robolectric against a local test backend.
 * openBuyVip marks privacy as agreed and waits until the buy button has text, which shows the
 * product has loaded. The first test checks the product texts, the agreement link and the refusal
 * while the agreement is unchecked, then places an order that stays unpaid and goes home. The
 * second test installs a PayTask cashier that pays through the backend and checks that the stored
 * member becomes VIP while keeping its token.
 */
package com.qb.camera.module.home

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.alipay.sdk.app.PayTask
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.nextTap
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.BuyVipActivity
import com.qb.camera.module.home.ui.MainActivity
import d0.AppDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import state.AppState

@RunWith(RobolectricTestRunner::class)
class BuyVipActivityTest : ScreenTest() {

    private fun openBuyVip(): BuyVipActivity {
        AppState.privacyAgreed = true
        val buy = open(BuyVipActivity::class.java)
        waitUntil { buy.binding.buyVipSureTv.text.isNotEmpty() }
        return buy
    }

    @Test
    fun showsTheProductAndAnUnpaidOrderGoesHome() {
        val backend = TestBackend.start()
        val buy = openBuyVip()
        val binding = buy.binding
        assertEquals("¥28.8", binding.buyVipPriceTv.text.toString())
        assertEquals("立即开通", binding.buyVipSureTv.text.toString())
        assertEquals("到期后按月续费，可随时取消", binding.buyVipHintTv.text.toString())
        assertEquals(View.VISIBLE, binding.payWayRv.visibility)
        val privacy = binding.buyVipPrivacyTv.text as Spanned
        // The privacy text holds exactly one clickable span, and it opens the service agreement
        // page hosted by the backend.
        privacy.getSpans(0, privacy.length, ClickableSpan::class.java).single().onClick(binding.buyVipPrivacyTv)
        assertEquals(backend.url() + "pages/service_agreement.html", shadowOf(buy).nextStartedActivity.getStringExtra("url"))

        // Buying with the agreement box unchecked only shows a toast.
        binding.buyVipSureCl.performClick()
        assertEquals("请先阅读并同意会员服务协议", ShadowToast.getTextOfLatestToast())
        binding.buyVipCb.isChecked = true
        nextTap()
        binding.buyVipSureCl.performClick()
        // Without a paying cashier the order stays unpaid, a failure toast shows, and the screen
        // goes home anyway.
        waitUntil { buy.isFinishing }
        assertEquals("支付失败", iconToast())
        assertFalse(backend.orders().single()["paid"].asBoolean)
        assertEquals(MainActivity::class.java.name, shadowOf(buy).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPaidOrderStoresTheRefreshedMemberAndKeepsItsToken() {
        val backend = TestBackend.start()
        val token = backend.addUser("13800006666", false)
        AppState.userEntity = UserEntity(phone = "13800006666", token = token)
        // The cashier asks the backend to pay the order and answers "9000" on success or "4000"
        // otherwise.
        PayTask.cashier = PayTask.Cashier { if (backend.pay(it)) "9000" else "4000" }
        val buy = openBuyVip()
        buy.binding.buyVipCb.isChecked = true
        buy.binding.buyVipSureCl.performClick()
        waitUntil { buy.isFinishing }
        // The refreshed member is persisted as VIP, and the token from before the purchase is
        // kept.
        val stored = AppDataStore.mmkv!!.c(UserEntity::class.java)!!
        assertTrue(stored.vip)
        assertEquals(token, stored.token)
        assertTrue(AppState.isVip())
        assertEquals(MainActivity::class.java.name, shadowOf(buy).nextStartedActivity.component!!.className)
    }
}
