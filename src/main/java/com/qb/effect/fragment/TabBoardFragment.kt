/*
 * Builds one sticker page and one tab per category each time the view is created, and links each
 * tab to its page by index. categories must be set before onCreateView; an empty list yields no
 * pages and no tabs.
 */
package com.qb.effect.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qb.effect.adapter.FragmentVPAdapter
import com.qb.effect.ui.BeautyAndStickerActivity
import com.qb.effect.ui.StickerFragment
import com.qb.effect.ui.StickerSelectListener
import com.shuyu.lpxja.R
import sticker.StickerCategory

/** The sticker board: a tab per category over a page of its stickers. */
class TabBoardFragment : Fragment() {

    @JvmField
    var viewPager: NoAnimationViewPager? = null

    @JvmField
    var pagerAdapter: FragmentVPAdapter? = null

    var categories: List<StickerCategory> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tab_board, container, false)
        // The hosting activity must be BeautyAndStickerActivity, or this cast throws.
        val host = requireActivity() as BeautyAndStickerActivity
        val fragments = categories.mapIndexed { index, category ->
            StickerFragment().apply {
                stickers = category.items
                // The listener carries the category index, so a selection can be traced back to
                // its tab.
                onStickerSelectListener = StickerSelectListener(host, index)
            }
        }
        // childFragmentManager is used because the pages are nested inside this fragment.
        pagerAdapter = FragmentVPAdapter(childFragmentManager, fragments)
        viewPager = view.findViewById<NoAnimationViewPager>(R.id.boardVp).apply { adapter = pagerAdapter }
        val tabs = view.findViewById<LinearLayout>(R.id.boardTabsLl)
        categories.forEachIndexed { index, category ->
            val tab = inflater.inflate(R.layout.item_board_tab, tabs, false) as TextView
            tab.text = category.name
            // Setting currentItem goes through NoAnimationViewPager.setCurrentItem(int), so the
            // page switches without sliding.
            tab.setOnClickListener { viewPager?.currentItem = index }
            tabs.addView(tab)
        }
        return view
    }
}
