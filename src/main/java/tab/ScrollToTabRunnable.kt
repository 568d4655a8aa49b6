package tab

import com.qb.camera.module.home.ui.TabLayout

/** A tab tap: the pager turns to that tab's page. */
class ScrollToTabRunnable(private val mediator: TabLayout.TabLayoutMediator, private val position: Int) : Runnable {
    override fun run() {
        mediator.viewPager.setCurrentItem(position, true)
    }
}
