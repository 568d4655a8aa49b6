/*
 * Tab-index callback that posts a ScrollToTabRunnable for the chosen index onto the mediator's
 * ViewPager2 message queue.
 */
package com.qb.camera.module.home.ui

import kotlin.jvm.internal.Lambda
import tab.ScrollToTabRunnable

class TabPositionCallback(val mediator: TabLayout.TabLayoutMediator) : Lambda<Unit>(1),
    (Int) -> Unit {
    override fun invoke(i: Int) {
        mediator.viewPager.post(ScrollToTabRunnable(mediator, i))
    }
}
