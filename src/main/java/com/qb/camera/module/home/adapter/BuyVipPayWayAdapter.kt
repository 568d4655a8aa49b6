/*
 * Renders payment methods as rows of an icon and a name, and marks one row as chosen. The chosen
 * row is the one whose layout position equals selectedPosition. That row gets the selected icon
 * and its own text colour, and every other row gets the unselected look. convert reads
 * selectedPosition only while binding, so the rows must be rebound after it changes.
 */
package com.qb.camera.module.home.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.lpxja.R
import h5.PayWay
import java.util.ArrayList

class BuyVipPayWayAdapter(list: ArrayList<PayWay>) :
    BaseQuickAdapter<PayWay, BaseViewHolder>(R.layout.adapter_pay_way, list) {

    var selectedPosition: Int = 0
    /**
     * initialPosition copies the starting value of selectedPosition, 0, once at construction, and
     * later changes to selectedPosition do not update it.
     */
    var initialPosition: Int = selectedPosition

    override fun convert(holder: BaseViewHolder, item: PayWay) {
        val iconView = holder.getView<ImageView>(R.id.payWayIv)
        val nameTv = holder.getView<TextView>(R.id.payWayNameTv)

        nameTv.text = item.name

        // Both branches set the icon and the colour, so a recycled row never keeps the look of the
        // row it showed before.
        if (holder.layoutPosition == selectedPosition) {
            iconView.setImageResource(R.drawable.ic_choose_pay_select)
            nameTv.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.color_bbbbbb
                )
            )
        } else {
            iconView.setImageResource(R.drawable.ic_choose_pay_unselect)
            nameTv.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.color_666666
                )
            )
        }
    }

}
