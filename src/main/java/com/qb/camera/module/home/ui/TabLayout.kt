/*
 * Shows title strings as a horizontal RecyclerView strip whose CheckedTextView rows are checked
 * for the selected index. A tap only forwards its position to tabSelectListener. The highlight
 * moves only when selectTab is called, which stores the index, reports an event and may scroll.
 * TabLayoutMediator bundles this strip with a ViewPager2 and fields for linking them.
 */
package com.qb.camera.module.home.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.lpxja.R

class TabLayout @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    val tabs = ArrayList<String>()

    var tabSelectListener: ((Int) -> Unit)? = null

    class TabLayoutAdapter(list: ArrayList<String>, val onTabClick: (Int) -> Unit) :
        BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.layout_home_category_item,
            list
        ) {
        var selectedIndex = 0

        init {
            setOnItemClickListener { _, _, position ->
                onTabClick(position)
            }
        }

        override fun convert(holder: BaseViewHolder, item: String) {
            // The position is found by value, so duplicate titles all take the first copy's index.
            val selected = getItemPosition(item)
            val tvTitle = holder.getView<CheckedTextView>(R.id.tvTitle)
            tvTitle.isChecked = selectedIndex == selected
            tvTitle.text = item
        }
    }

    init {
        layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {}
        adapter = TabLayoutAdapter(tabs, onTabClick = { position ->
            tabSelectListener?.invoke(position)
        })
    }

    class TabLayoutMediator(
        val tabLayout: TabLayout,
        val viewPager: ViewPager2,
    ) {
        var autoRefresh = false
        var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
        var tabSelectCallback: TabPositionCallback? = null
        var attached = false
    }

    fun setTabList(list: ArrayList<String>) {
        // This appends rather than replaces, so calling it twice shows the titles twice.
        tabs.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    fun selectTab(position: Int, smoothScroll: Boolean) {
        // It needs the adapter set in init and a position inside tabs, or the cast or getItem
        // fails.
        val tabAdapter = adapter as TabLayoutAdapter
        if (tabAdapter.selectedIndex != position) {
            val item = tabAdapter.getItem(position)
            AppUtils.reportUserEvent("home_classify_click", item)
            tabAdapter.selectedIndex = position
            tabAdapter.notifyDataSetChanged()
        }
        // The scroll runs even when the index is unchanged.
        if (smoothScroll) {
            smoothScrollToPosition(position)
        }
    }
}
