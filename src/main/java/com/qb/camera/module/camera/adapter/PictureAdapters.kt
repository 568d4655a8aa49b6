/*
 * RecyclerView adapters for the picture screens: album thumbnails, sample pictures, and the
 * feature picker's category and feature lists. All of them load images through ImageLoader with
 * centre crop. The category list owns its highlight and redraws itself. The feature list's
 * selection and lock are plain fields, and the caller must follow any change with a refresh.
 */
package com.qb.camera.module.camera.adapter

import android.widget.CheckedTextView
import android.widget.ImageView
import bean.ContentItem
import bean.DemoItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia
import com.shuyu.lpxja.R
import u4.ImageLoader

/** The album grid: square thumbnails. */
class ChoosePictureAdapter(data: ArrayList<LocalMedia>) :
    BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.item_choose_picture, data) {
    override fun convert(holder: BaseViewHolder, item: LocalMedia) {
        // Loads from the media's path, not from a compressed copy.
        ImageLoader.with(context).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.pictureIv))
    }
}

/** The sample pictures row. */
class DemoAdapter(data: ArrayList<DemoItem>) : BaseQuickAdapter<DemoItem, BaseViewHolder>(R.layout.item_demo, data) {
    override fun convert(holder: BaseViewHolder, item: DemoItem) {
        ImageLoader.with(context).load(item.imageUrl).centerCrop().into(holder.getView<ImageView>(R.id.demoIv))
    }
}

/** The feature picker's categories; one is highlighted. */
class CategoryAdapter(data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feature_category, data) {

    /**
     * Starts at 0, so the first category is highlighted until the selection changes.
     */
    private var selected = 0

    val selectedPosition: Int
        get() = selected

    fun setSelectedPosition(position: Int) {
        selected = position
        // Redraws every row, so the previous highlight clears as well.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<CheckedTextView>(R.id.tvTitle).apply {
            text = item
            // Compared by layout position; for example, with a selection of 2, only the third row
            // is checked.
            isChecked = holder.layoutPosition == selectedPosition
        }
    }
}

/** The feature picker's features: picture and title, the chosen one framed, a lock while locked. */
class ContentAdapter(data: ArrayList<ContentItem>) : BaseQuickAdapter<ContentItem, BaseViewHolder>(R.layout.item_feature_content, data) {

    var selectedPosition = 0
    /**
     * One flag covers all rows, so either every feature shows the lock or none does.
     */
    var locked = false

    override fun convert(holder: BaseViewHolder, item: ContentItem) {
        holder.setText(R.id.contentTitleTv, item.title)
        // Changing selectedPosition or locked redraws nothing by itself, so the caller must notify
        // the adapter.
        holder.itemView.isSelected = holder.layoutPosition == selectedPosition
        holder.setVisible(R.id.contentLockTv, locked)
        ImageLoader.with(context).load(item.imageUrl).centerCrop().into(holder.getView<ImageView>(R.id.contentIv))
    }
}
