package com.qb.effect.fragment

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** A pager that turns to a page at once, without the sliding animation. */
class NoAnimationViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
