/*
 * Click handlers for the start VIP page. The service agreement link opens in the web screen, and
 * tapping a pay way moves the list highlight and records the way the order will use.
 */
package click

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import app.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qb.camera.module.home.adapter.BuyVipPayWayAdapter
import com.qb.camera.module.home.ui.BuyVipActivity
import com.qb.camera.module.mine.ui.HtmlWebActivity
import com.shuyu.lpxja.R

/** The membership service agreement link of the start VIP page. */
class AgreementSpan(private val activity: BuyVipActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.startActivity(Intent(activity, HtmlWebActivity::class.java).apply {
            putExtra("title", activity.getString(R.string.buy_vip_privacy_text2))
            putExtra("url", AppUtils.getServiceAgreementUrl())
        })
    }
}

/** Moves the pay-way highlight and the way the order will use. */
class PayWayClickListener(private val adapter: BuyVipPayWayAdapter, private val activity: BuyVipActivity) :
    OnItemClickListener {
    /**
     * The adapter passed to this call is ignored, because the constructor's adapter holds the
     * selection.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        this.adapter.selectedPosition = position
        // A full refresh redraws both the old and the new highlighted rows.
        this.adapter.notifyDataSetChanged()
        // The chosen pay way is read back from the same tapped position.
        activity.selectedPayWay = this.adapter.getItem(position)
    }
}
