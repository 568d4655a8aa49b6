/*
 * Builds the home page's category row: a TabLayout synced with a ViewPager2 whose pages each hold
 * a four-column grid of one category's features. Tab taps reach the pager through the mediator's
 * TabPositionCallback, and page changes select the matching tab. Replacing the adapter's data
 * rebuilds the tab titles. Feature taps are forwarded to the hosting context when it implements
 * QuickLinkClickListener.
 */
package com.qb.camera.module.home.adapter.holder

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qb.camera.module.home.adapter.HomeQuickLinkAdapter
import com.qb.camera.module.home.ui.TabLayout
import com.qb.camera.module.home.ui.TabPositionCallback
import com.shuyu.lpxja.R
import h5.HomeCategory

/** The category row: a tab strip over a pager with one grid of features per category. */
class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val tabLayout: TabLayout = view.findViewById(R.id.categoryTab)
    val viewPager: ViewPager2 = view.findViewById(R.id.categoryVp)

    val categoryAdapter = object : BaseQuickAdapter<HomeCategory, BaseViewHolder>(R.layout.layout_home_category_page) {
        override fun convert(holder: BaseViewHolder, item: HomeCategory) {
            val grid = holder.getView<RecyclerView>(R.id.categoryPageRv)
            // Each bind gives the page a new layout manager and a new adapter for that category's
            // items.
            grid.layoutManager = GridLayoutManager(context, 4)
            grid.adapter = HomeQuickLinkAdapter(item.items).apply {
                // The position indexes item.items, the list this grid was built from. The tap
                // reaches the context only if it implements the listener; otherwise nothing
                // happens.
                setOnItemClickListener { _, _, position ->
                    (itemView.context as? QuickLinkViewHolder.QuickLinkClickListener)?.onQuickLinkClick(item.items[position])
                }
            }
        }
    }

    init {
        viewPager.adapter = categoryAdapter
        val mediator = TabLayout.TabLayoutMediator(tabLayout, viewPager)
        mediator.tabSelectCallback = TabPositionCallback(mediator)
        tabLayout.tabSelectListener = mediator.tabSelectCallback
        mediator.pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabLayout.selectTab(position, true)
            }
        }
        viewPager.registerOnPageChangeCallback(mediator.pageChangeCallback!!)
        mediator.attached = true
        categoryAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only a full data change rebuilds the tabs; range inserts or removals leave the
            // titles as they were.
            override fun onChanged() {
                // Cleared first so the new titles are not appended to the old ones.
                tabLayout.tabs.clear()
                tabLayout.setTabList(ArrayList(categoryAdapter.data.map { it.name }))
            }
        })
    }
}
