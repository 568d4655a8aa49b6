/*
 * Unit-tests pure pay-card rules without an activity. ChoosePayActivity.findAttributionValue
 * returns the value of the first Attribution whose key matches, or an empty string.
 * ChoosePayAdapter rounds prices, hides zero old prices and picks the tag and daily text from
 * attributions. item builds ChoosePayItem rows with fixed ids and a single pay way. The adapter is
 * bound by measuring and laying out a bare RecyclerView by hand.
 */
package com.qb.camera.module.home

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qb.camera.module.home.adapter.ChoosePayAdapter
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.shuyu.lpxja.R
import h5.Attribution
import h5.ChoosePayItem
import h5.PayWay
import h5.PeriodOrderIntroduce
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChoosePayRulesTest {

    /**
     * The arguments are sell price, old ("scribe") price, tag, and key-value attributions. The
     * other fields are fixed.
     */
    private fun item(sell: String, scribe: String, tag: String?, vararg attributions: Pair<String, String>) = ChoosePayItem(
        "p", "s", "会员", sell, scribe, tag, false, PeriodOrderIntroduce(null),
        ArrayList(attributions.map { Attribution(it.first, it.second) }), arrayListOf(PayWay("1", "支付宝"))
    )

    @Test
    fun attributionLookupAnswersEmptyWhenNothingMatches() {
        val list = arrayListOf(Attribution("key1", "a"), Attribution("key3", "b"), Attribution("key3", "c"))
        // Null, empty and no-match lookups all return "". With two "key3" entries the first one,
        // "b", is returned.
        assertEquals("", ChoosePayActivity.findAttributionValue(null, "key1"))
        assertEquals("", ChoosePayActivity.findAttributionValue(ArrayList(), "key1"))
        assertEquals("", ChoosePayActivity.findAttributionValue(list, "key9"))
        assertEquals("b", ChoosePayActivity.findAttributionValue(list, "key3"))
    }

    @Test
    fun cardsRoundPricesUpAndPickTheirTagAndDailyText() {
        val items = mutableListOf(
            item("12.341", "9.90", "限时", "key5" to "爆款", "key1" to "每天1元"),
            item("30.00", "0", "限时", "key6" to "每天0.1元", "key1" to "不用"),
            item("8", "10", "", "key1" to ""),
        )
        // The list is attached to a parent and measured and laid out at 1000x3000, so all three
        // rows bind.
        val list = RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ChoosePayAdapter(items)
            layoutParams = FrameLayout.LayoutParams(1000, 3000)
        }
        FrameLayout(RuntimeEnvironment.getApplication()).addView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        fun text(row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id)

        // 12.341 is rounded up to cents, giving ¥12.35. The old price 9.90 drops its trailing zero
        // to ¥9.9, and 30.00 shows as ¥30.
        assertEquals("¥12.35", text(0, R.id.priceTv).text.toString())
        assertEquals("¥9.9", text(0, R.id.oldPriceTv).text.toString())
        // A key5 attribution replaces the item's tag, so the card shows "爆款" instead of "限时".
        assertEquals("爆款", text(0, R.id.tagTv).text.toString())
        assertEquals("每天1元", text(0, R.id.dayPriceTv).text.toString())
        assertEquals("¥30", text(1, R.id.priceTv).text.toString())
        // An old price of "0" hides that view with INVISIBLE, and without key5 the card shows the
        // item's own tag.
        assertEquals(View.INVISIBLE, text(1, R.id.oldPriceTv).visibility)
        assertEquals("限时", text(1, R.id.tagTv).text.toString())
        // A key6 attribution wins over key1 for the daily text.
        assertEquals("每天0.1元", text(1, R.id.dayPriceTv).text.toString())
        // An empty tag hides the tag view, and an empty key1 value leaves the daily text empty.
        assertEquals(View.GONE, text(2, R.id.tagTv).visibility)
        assertEquals("", text(2, R.id.dayPriceTv).text.toString())
    }
}
