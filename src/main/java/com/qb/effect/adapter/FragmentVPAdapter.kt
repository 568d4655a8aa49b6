/*
 * Pages over a fixed list of fragments and records whichever one the ViewPager makes primary.
 */
package com.qb.effect.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The sticker board's pages; it knows which one is showing. */
class FragmentVPAdapter(manager: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * This is null until the ViewPager first calls setPrimaryItem.
     */
    private var current: Fragment? = null

    fun getCurrentFragment(): Fragment? = current

    /**
     * Returns the stored instance. FragmentPagerAdapter asks for it only when the manager has no
     * fragment for that position yet.
     */
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        current = item as Fragment
    }
}
