/*
 * Binds product cards with a title, a struck-through old price, an optional tag, a sale price
 * whose first character is smaller, and a per-day price line. The tag and per-day text come from
 * each item's attribution list through ChoosePayActivity.attributionFinder. When a lookup gives an
 * empty or null string, the code falls back to another source. The card at selectedPosition is
 * drawn selected with a different price colour, and the rows must be rebound for a new selection
 * to show.
 */
package com.qb.camera.module.home.adapter

import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qb.camera.App
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.shuyu.lpxja.R
import h5.ChoosePayItem
import java.math.BigDecimal
import java.util.ArrayList

class ChoosePayAdapter(list: MutableList<ChoosePayItem>) :
    BaseQuickAdapter<ChoosePayItem, BaseViewHolder>(R.layout.adapter_choose_pay, list) {

    var selectedPosition: Int = 0
    /**
     * Holds the starting selectedPosition, 0, captured at construction and not updated afterwards.
     */
    var initialPosition: Int = selectedPosition

    override fun convert(holder: BaseViewHolder, item: ChoosePayItem) {
        val itemCl = holder.getView<ConstraintLayout>(R.id.choosePayItemCl)

        holder.setText(R.id.titleTv, item.productName)

        val priceTv = holder.getView<TextView>(R.id.priceTv)
        val dayPriceTv = holder.getView<TextView>(R.id.dayPriceTv)
        val oldPriceTv = holder.getView<TextView>(R.id.oldPriceTv)

        // Only the exact string "0" hides the old price, and INVISIBLE keeps its space in the
        // layout. A string such as "0.00" does not match and is shown. Any other value must parse
        // as a BigDecimal.
        if (item.scribePrice == "0") {
            oldPriceTv.visibility = View.INVISIBLE
        } else {
            oldPriceTv.isVisible = true
            // Assigning flags replaces the whole flag set with strike-through alone, which also
            // clears anti-aliasing, so anti-aliasing is turned back on on the next line.
            oldPriceTv.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            oldPriceTv.paint.isAntiAlias = true
            // Rounding up to two places and then stripping zeros turns "29.901" into 29.91 and
            // "30.00" into 30, and that number fills the money_unit_text format.
            oldPriceTv.text = String.format(
                App.instance.resources.getString(R.string.money_unit_text),
                BigDecimal(item.scribePrice).setScale(2, BigDecimal.ROUND_UP)
                    .stripTrailingZeros().toPlainString()
            )
        }

        val tagTv = holder.getView<TextView>(R.id.tagTv)
        val attributionList = item.attributionList
        // A non-empty key5 attribute overrides item.tag. TextUtils.isEmpty counts null as empty,
        // so a missing attribute also falls back to item.tag.
        val tag = ChoosePayActivity.attributionFinder.findAttributionValue(attributionList, "key5")
        val realTag = if (TextUtils.isEmpty(tag)) {
            item.tag
        } else {
            tag
        }

        // Visibility is set on every bind, so a recycled view does not keep a tag from an earlier
        // row.
        if (!TextUtils.isEmpty(realTag)) {
            tagTv.isVisible = true
            tagTv.text = realTag
        } else {
            tagTv.isVisible = false
        }

        // The selected state goes on the card container, and both branches set the price colour so
        // recycled cards are reset.
        if (holder.layoutPosition == selectedPosition) {
            itemCl.isSelected = true
            priceTv.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.color_ff5454
                )
            )
        } else {
            itemCl.isSelected = false
            priceTv.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.color_0bc8f9
                )
            )
        }

        // 售价的首个字符使用较小字号
        val priceStr = String.format(
            App.instance.resources.getString(R.string.money_unit_text),
            BigDecimal(item.sellPrice).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros()
                .toPlainString()
        )
        // The span covers index 0 up to 1, only the first character. AbsoluteSizeSpan takes
        // pixels, which is why the sp_12 dimension is read with getDimensionPixelOffset.
        val ssb = SpannableStringBuilder(priceStr)
        ssb.setSpan(
            AbsoluteSizeSpan(App.instance.resources.getDimensionPixelOffset(R.dimen.sp_12)),
            0,
            1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        priceTv.text = ssb

        // The per-day line prefers key6 and falls back to key1 when key6 is empty or null. Unlike
        // the tag, it has no item field as a last fallback.
        val dayPrice = ChoosePayActivity.attributionFinder.findAttributionValue(attributionList, "key6")

        holder.setText(
            R.id.dayPriceTv, if (TextUtils.isEmpty(dayPrice)) {
                ChoosePayActivity.attributionFinder.findAttributionValue(attributionList, "key1")
            } else {
                dayPrice
            }
        )
    }

}
