/*
 * Shows category names as checkable text chips. The chip at selectedPosition is checked and its
 * view is kept in selectedView. Each chip gets a CategoryClickListener built from this adapter,
 * the chip's position and the chip view.
 */
package com.qb.camera.module.home.adapter

import android.widget.CheckedTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.lpxja.R
import e5.CategoryClickListener

class HomeCategoryAdapter protected constructor() :
    BaseQuickAdapter<String, BaseViewHolder>(0, null) {

    var selectedPosition: Int = 0

    var selectedView: CheckedTextView? = null

    override fun convert(holder: BaseViewHolder, item: String) {
        // getItemPosition looks the item up by value in the data list, so when names repeat, each
        // copy gets the position of the first copy.
        val position = getItemPosition(item)

        val titleTv = holder.getView<CheckedTextView>(R.id.tvTitle)

        if (selectedPosition == position) {
            selectedView = titleTv
            titleTv.isChecked = true
        } else {
            titleTv.isChecked = false
        }
        titleTv.text = item

        titleTv.setOnClickListener(
            CategoryClickListener(
                this,
                position,
                titleTv
            )
        )
    }

}
