/*
 * Feeds a ViewPager2 from a fixed list of prebuilt fragments. Each position returns its stored
 * fragment, and the list size is the page count.
 */
package com.qb.camera.module.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainAdapter(
    fragmentActivity: FragmentActivity, var fragments: List<Fragment>
) :
    FragmentStateAdapter(fragmentActivity) {
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
