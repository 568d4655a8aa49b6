/*
 * Tests OrderManageActivity's two tabs, using orders created through ApiClient against
 * TestBackend. order places one order for a product and returns the pay data string from the
 * response, and backend.pay marks one of those orders paid. The pager shows each tab's list inside
 * nested RecyclerViews, which page and the renew lookup reach by child index and adapter position.
 */
package com.qb.camera.module.order

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.waitUntil
import com.shuyu.lpxja.R
import h5.OrderParams
import h5.OrderRequest
import h5.PayResult
import network.ApiCallback
import network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderManageActivityTest : ScreenTest() {

    /**
     * orderInfo is read right after subscribe, so the returned string is filled only if onSuccess
     * ran during that call; an error leaves it empty.
     */
    private fun order(productId: String): String {
        var orderInfo = ""
        ApiClient.Holder.instance.service().createOrder(OrderRequest(OrderParams(productId, 1, ""), "1"))
            .subscribe(object : ApiCallback<PayResult>() {
                override fun onSuccess(data: PayResult?) {
                    orderInfo = data!!.payData.payData.toString()
                }

                override fun onError(code: Int, msg: String?) {}
            })
        return orderInfo
    }

    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun listsTheOrdersAndOnTheRenewTabThePaidSubscriptions() {
        val backend = TestBackend.start()
        order("p2")
        backend.pay(order("p1"))
        order("p4")
        val orders = open(OrderManageActivity::class.java)
        val pager = orders.binding.viewPager
        fun page() = (pager.getChildAt(0) as RecyclerView).getChildAt(0) as RecyclerView
        waitUntil { page().childCount == 3 }
        // Three orders are listed, and only the middle one shows as paid; it is the one whose pay
        // data went to backend.pay.
        assertEquals(listOf("年卡会员", "连续包月", "3天试用"), page().texts(R.id.orderNameTv))
        assertEquals(listOf("未支付", "已支付", "未支付"), page().texts(R.id.orderStateTv))
        assertEquals("¥88", page().texts(R.id.orderPriceTv)[0])

        orders.binding.renewTabTv.performClick()
        // The switch counts only once both the current tab and the blue label colour have changed.
        waitUntil { orders.currentTab == 1 && orders.binding.renewTabTv.currentTextColor == orders.getColor(R.color.color_0b81f9) }
        val renew = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView as RecyclerView
        waitUntil { renew.childCount == 1 }
        // Only the paid order is listed under the renew tab.
        assertEquals(listOf("连续包月"), renew.texts(R.id.orderNameTv))

        orders.binding.orderTabTv.performClick()
        waitUntil { pager.currentItem == 0 }
    }
}
