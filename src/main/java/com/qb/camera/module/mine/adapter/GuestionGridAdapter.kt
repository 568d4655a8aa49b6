/*
 * Grid adapter for GuestionMenuItem options that shows each title and paints its background by the
 * item's selected flag, forwarding taps to a CustomItemClickListener.
 */
package com.qb.camera.module.mine.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.lpxja.R
import listener.CustomItemClickListener
import model.GuestionMenuItem
import app.login.ShapeUtil
import java.util.ArrayList

class GuestionGridAdapter(data: ArrayList<GuestionMenuItem>) :
    BaseQuickAdapter<GuestionMenuItem, BaseViewHolder>(
        R.layout.item_guestion_menu,
        data
    ) {
    /**
     * It must be set before the first tap, because the click handler reads it unguarded and
     * reading an unset lateinit throws.
     */
    lateinit var customItemClickListener: CustomItemClickListener

    init {
        setOnItemClickListener { adapter, view, position ->
            customItemClickListener.onOptionItem(adapter, view, position)
        }
    }

    override fun convert(holder: BaseViewHolder, item: GuestionMenuItem) {
        holder.setText(R.id.tvTitle, item.title)
        // Selected items get a rectangle in color_caeafe and others get one in color_f1f1f1; both
        // colors passed to createDrawable are the same.
        if (item.selected) {
            val drawable =
                ShapeUtil.createDrawable(ShapeUtil.ShapeType.RECTANGLE,context.resources.getColor(R.color.color_caeafe), context.resources.getColor(R.color.color_caeafe))
            holder.getView<View>(R.id.tvTitle).setBackgroundDrawable(drawable)
        } else {
            val drawable =
                ShapeUtil.createDrawable(ShapeUtil.ShapeType.RECTANGLE,context.resources.getColor(R.color.color_f1f1f1), context.resources.getColor(R.color.color_f1f1f1))
            holder.getView<View>(R.id.tvTitle).setBackgroundDrawable(drawable)
        }
    }
}
