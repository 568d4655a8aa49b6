/*
 * Builds the home list from a mixed dataSet of section objects and maps each entry's class to a
 * view type: banners are 0, quick links are 1, and anything else is 2. onCreateViewHolder inflates
 * a layout for each type and keeps the quick-link and category holders in public fields.
 * onBindViewHolder then fills each holder from its entry. setOnStickerSelectListener has to be
 * called before the quick-link row is created, because that holder is built only when a listener
 * is present.
 */
package com.qb.camera.module.home.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qb.camera.module.home.adapter.holder.BannerViewHolder
import com.qb.camera.module.home.adapter.holder.CategoryViewHolder
import com.qb.camera.module.home.adapter.holder.QuickLinkViewHolder
import com.shuyu.lpxja.R
import state.AppState
import listener.BannerPageClickListener
import f5.ChoosePayItemClickListener
import f5.QuickLinkSubClickListener
import h5.HomeBannersEntity
import h5.HomeCategoriesEntity
import h5.HomeQuickLinkItem
import h5.HomeQuickLinksEntity

class MultiTypeAdapter(val dataSet: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only through setOnStickerSelectListener and passed into each new QuickLinkViewHolder.
     */
    private var quickLinkClickListener: QuickLinkViewHolder.QuickLinkClickListener? = null

    var quickLinkHolder: QuickLinkViewHolder? = null
    var categoryHolder: CategoryViewHolder? = null

    /**
     * Every entry that is not a banner or quick-link entity becomes type 2, and its bind casts it
     * to HomeCategoriesEntity, so dataSet should hold only those three kinds.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataSet[position]) {
            is HomeBannersEntity -> 0
            is HomeQuickLinksEntity -> 1
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.i("devtag", "onBindViewHolder pos: ${position}")
        if (holder is BannerViewHolder) {
            val bannerData = dataSet[position] as HomeBannersEntity

            // Each bind builds a new banner adapter, applies the pager settings and calls create
            // with the entry's data, so a rebind sets the pages up again from the start.
            val bannerAdapter = HomeBannerAdapter()
            val bannerViewPager = holder.bannerViewPager
            bannerViewPager.setAdapter(bannerAdapter)
            bannerViewPager.setAutoPlay(true)
            bannerViewPager.setCanLoop(true)
            bannerViewPager.setIndicatorVisibility(View.GONE)
            bannerViewPager.setScrollDuration(200)
            val pageClickListener = BannerPageClickListener(bannerData, holder)
            bannerViewPager.setOnPageClickListener(pageClickListener)
            bannerViewPager.create(bannerData.data)
        } else if (holder is QuickLinkViewHolder) {
            val quickLinkData = dataSet[position] as HomeQuickLinksEntity
            val showDatas: ArrayList<HomeQuickLinkItem> = ArrayList()
            val hideDatas: ArrayList<HomeQuickLinkItem> = ArrayList()
            // showItemCount is the smaller of the link count and maxShowCount. For example, 10
            // links with a maxShowCount of 8 put 8 links in the grid and 2 in hideDatas.
            val showItemCount =
                if (quickLinkData.data.size < holder.maxShowCount) quickLinkData.data.size else holder.maxShowCount
            // Load-more is shown only when links are hidden, that is, past maxShowCount.
            if (quickLinkData.data.size <= holder.maxShowCount) {
                holder.loadMoreView.visibility = View.GONE
            } else {
                holder.loadMoreView.visibility = View.VISIBLE
                holder.startLoadMoreAnim(R.drawable.anim_load_more_icon)
            }
            quickLinkData.data.forEachIndexed { index, item ->
                if (index < showItemCount) {
                    showDatas.add(item)
                } else hideDatas.add(item)
            }
            // The holder keeps the links left out of the grid, and each bind replaces the previous
            // list.
            holder.hideDatas = hideDatas
            val quickLinkAdapter = HomeQuickLinkAdapter(showDatas)
            if (quickLinkData.data.size < 4) {
                holder.initGridLayout(holder.rvQuickLink, 4, R.dimen.dp_18)
            } else {
                holder.initGridLayout(holder.rvQuickLink, 4, R.dimen.dp_18)
            }
            // This listener replaces the one HomeQuickLinkAdapter sets in its init block. It
            // receives the holder, the shown items and 0.
            quickLinkAdapter.setOnItemClickListener(
                ChoosePayItemClickListener(holder, showDatas, 0)
            )
            holder.rvQuickLink.adapter = quickLinkAdapter

            // When AppState reports the second row hidden, the row is set to GONE and no adapter
            // or listener is attached to it.
            if (AppState.isQuickLink2Hidden()) {
                holder.rvQuickLink2.visibility = View.GONE
            } else {
                val quickLinkAdapter2 = HomeQuickLink2Adapter(quickLinkData.data2)
                holder.rvQuickLink2.adapter = quickLinkAdapter2
                quickLinkAdapter2.setOnItemClickListener(
                    QuickLinkSubClickListener(
                        quickLinkData,
                        holder,
                        quickLinkAdapter2
                    )
                )
            }
        } else if (holder is CategoryViewHolder) {
            val data = dataSet[position] as HomeCategoriesEntity
            // setList replaces the category adapter's contents with this entry's list.
            holder.categoryAdapter.setList(data.data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.i("devtag", "onCreateViewHolder viewType: ${viewType}")
        return when (viewType) {
            // 首页头部 Banner
            0 -> BannerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_home_header, parent, false)
            )

            // 首页头部快捷方式
            1 -> {
                // 有点击监听时才创建ViewHolder，否则为空
                quickLinkHolder = if (quickLinkClickListener != null) {
                    // Each quick-link holder created here overwrites quickLinkHolder, and
                    // categoryHolder is overwritten the same way below, so each field holds the
                    // last holder created.
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_home_header_quicklink, parent, false)
                    QuickLinkViewHolder(view, quickLinkClickListener!!)
                } else {
                    null
                }
                quickLinkHolder!!
            }

            else -> {
                categoryHolder =
                    CategoryViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.layout_home_category, parent, false)
                    )
                categoryHolder as CategoryViewHolder
            }
        }
    }

    override fun getItemCount() = dataSet.size

    /**
     * The listener only reaches quick-link holders created after this call, because it is read in
     * onCreateViewHolder.
     */
    fun setOnStickerSelectListener(listener: QuickLinkViewHolder.QuickLinkClickListener) {
        this.quickLinkClickListener = listener
    }

}
