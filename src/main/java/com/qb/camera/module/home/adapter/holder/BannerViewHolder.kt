/*
 * Holds the home page's banner row and exposes its BannerViewPager of quick-link items.
 */
package com.qb.camera.module.home.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.shuyu.lpxja.R
import com.zhpan.bannerview.BannerViewPager
import h5.HomeQuickLinkItem

class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once, when the holder is created.
     */
    val bannerViewPager: BannerViewPager<HomeQuickLinkItem> = view.findViewById(R.id.bannerViewPager)
}
