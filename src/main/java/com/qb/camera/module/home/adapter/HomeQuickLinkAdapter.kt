/*
 * Binds the main quick-link grid. Each cell loads its image cropped to a circle, shows its title
 * and may show a tag. A hot item gets a "热" tag that shakes sideways without end, and the animator
 * is stored in the tag view's tag so the next bind of that view can cancel it. Two named items
 * show a "试用" tag while AppState reports free uses left for their codes, and every other item
 * hides the tag.
 */
package com.qb.camera.module.home.adapter

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.lpxja.R
import state.AppState
import listener.ItemClickListener
import h5.HomeQuickLinkItem
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import u4.ImageLoader
import java.util.ArrayList

class HomeQuickLinkAdapter(list: ArrayList<HomeQuickLinkItem>) :
    BaseQuickAdapter<HomeQuickLinkItem, BaseViewHolder>(R.layout.layout_home_quick_link, list) {

    init {
        // This sets an item click listener built with this adapter and 3. A later
        // setOnItemClickListener call, like the one in MultiTypeAdapter, replaces it.
        setOnItemClickListener(ItemClickListener(this, 3));
    }

    override fun convert(holder: BaseViewHolder, item: HomeQuickLinkItem) {

        Log.i("devtag", "HomeQuickLinkAdapter ${item}")

        val imageView = holder.getView<ImageView>(R.id.img)
        ImageLoader.with(imageView.context)
            .load(item.imageId)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(imageView)

        holder.setText(R.id.tvTitle, item.title)

        // A rebound or recycled view drops the twitch its earlier row started.
        (holder.getView<View>(R.id.tvTag).tag as? ObjectAnimator)?.cancel()
        // Resetting translationX puts a view that stopped in the middle of a shake back at rest
        // before the new state is applied.
        holder.getView<View>(R.id.tvTag).translationX = 0f
        if (item.hotTag) {
            holder.setVisible(R.id.tvTag, true)
            holder.setText(R.id.tvTag, "热")
            // The six keyframes -5, 0, 0, 5, 0, 0 are spread evenly over 500 ms, about 100 ms
            // apart. Each cycle the tag jumps left, rests, jumps right and rests.
            val rotX = ObjectAnimator.ofPropertyValuesHolder(
                holder.getView(R.id.tvTag),
                PropertyValuesHolder.ofFloat(
                    "translationX",
                    -5f,
                    0f, 0f, 5f, 0f, 0f
                )
            )
            rotX.setRepeatCount(ValueAnimator.INFINITE)
            rotX.setDuration(500)
            rotX.start()
            holder.getView<View>(R.id.tvTag).tag = rotX
        } else if (("招财猫" == item.title && AppState.hasFreeCount("code_trail_cat")) || ("变身公主" == item.title && AppState.hasFreeCount(
                "code_trail_princess"
            ))
        ) {
            // This tag does not animate. Any earlier shake was already cancelled above.
            holder.setVisible(R.id.tvTag, true)
            holder.setText(R.id.tvTag, "试用")
        } else {
            holder.setGone(R.id.tvTag, true)
        }
    }
}
