/*
 * Holds the quick-link row: two link grids and a load-more image. Links beyond maxShowCount wait
 * in hideDatas. Tapping load-more appends them to the first grid, empties the list, stops the
 * button's animation and hides the button. initGridLayout sets a grid on either list without
 * stacking spacing decorations.
 */
package com.qb.camera.module.home.adapter.holder

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qb.camera.module.home.adapter.HomeQuickLinkAdapter
import com.qb.camera.widget.GridSpacingItemDecoration
import com.shuyu.lpxja.R
import h5.HomeQuickLinkItem

class QuickLinkViewHolder(view: View, val listener: QuickLinkClickListener) : RecyclerView.ViewHolder(view) {

    /** Taps on the home page's feature entries. */
    fun interface QuickLinkClickListener {
        fun onQuickLinkClick(item: HomeQuickLinkItem)
    }

    val maxShowCount = 8
    val rvQuickLink: RecyclerView = view.findViewById(R.id.rvQuickLink)
    val rvQuickLink2: RecyclerView = view.findViewById(R.id.rvQuickLink2)
    val loadMoreView: ImageView = view.findViewById(R.id.loadMoreIv)

    /** The links past maxShowCount; load-more adds them to the grid. */
    var hideDatas = ArrayList<HomeQuickLinkItem>()

    init {
        loadMoreView.setOnClickListener {
            (rvQuickLink.adapter as? HomeQuickLinkAdapter)?.addData(hideDatas)
            // Replaced with an empty list, so the same links cannot be added twice.
            hideDatas = ArrayList()
            (loadMoreView.drawable as? AnimationDrawable)?.stop()
            loadMoreView.visibility = View.GONE
        }
    }

    /**
     * Only an AnimationDrawable resource animates; any other drawable is just shown.
     */
    fun startLoadMoreAnim(@DrawableRes res: Int) {
        loadMoreView.setImageResource(res)
        (loadMoreView.drawable as? AnimationDrawable)?.start()
    }

    fun initGridLayout(recyclerView: RecyclerView, spanCount: Int, @DimenRes spacing: Int) {
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount)
        // Spacing is added only once, so binding the same list again does not widen the gaps.
        if (recyclerView.itemDecorationCount == 0) {
            val px = recyclerView.resources.getDimensionPixelSize(spacing)
            recyclerView.addItemDecoration(GridSpacingItemDecoration(spanCount, px))
        }
    }
}
