/*
 * Supplies banner pages from layout_home_banner. Each bind checks that the image, name and tip
 * views exist, then sets the name text and loads the item's image. The lookups follow a
 * view-binding style check, and a missing view ends binding with a NullPointerException that names
 * its resource.
 */
package com.qb.camera.module.home.adapter

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.shuyu.lpxja.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import h5.HomeQuickLinkItem
import u4.ImageLoader

class HomeBannerAdapter : BaseBannerAdapter<HomeQuickLinkItem>() {

    public override fun getLayoutId(viewType: Int): Int {
        return R.layout.layout_home_banner
    }

    public override fun bindData(
        holder: BaseViewHolder<HomeQuickLinkItem>,
        data: HomeQuickLinkItem,
        position: Int,
        pageSize: Int
    ) {
        // 数据绑定
        val itemView = holder.itemView
        // missingId is moved forward before each lookup so that it names the view that failed. For
        // example, if the image is present but banner_name_tv is absent, the message names
        // banner_name_tv.
        var missingId = R.id.banner_img
        val bannerImg = ViewBindings.findChildViewById<AppCompatImageView>(itemView, R.id.banner_img)
        if (bannerImg != null) {
            missingId = R.id.banner_name_tv
            val bannerTitle = ViewBindings.findChildViewById<AppCompatTextView>(itemView, R.id.banner_name_tv)
            if (bannerTitle != null) {
                missingId = R.id.banner_tip_tv
                if (ViewBindings.findChildViewById<AppCompatTextView>(itemView, R.id.banner_tip_tv) != null) {
                    // The page root must be a ConstraintLayout for this cast to succeed.
                    val root = itemView as ConstraintLayout
                    bannerTitle.text = data.title

                    // The request loads data.image as a bitmap, center-crops it, asks for no
                    // animation and skips the memory cache.
                    ImageLoader.with(bannerImg.context)
                        .asBitmap()
                        .load(data.image)
                        .centerCrop()
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .into(bannerImg)
                    // Returning here skips the throw below, so the throw runs only after a lookup
                    // came back null.
                    return
                }
            }
        }
        val resourceName = itemView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
