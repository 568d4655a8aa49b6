/*
 * Robolectric tests drive MainActivity against the TestBackend started at the top of each test,
 * and read results from views, dialogs and the activities it asks to start. The first test goes
 * through the consent dialog twice: refusing finishes the screen and leaves AppState.privacyAgreed
 * false, and agreeing stores the flag and moves on to BuyVipActivity. The second seeds AppState
 * with a token and a config, then waits for the home list to fill from the backend. It then taps
 * quick links, the banner, the category tabs and the mine page, checking each target screen or the
 * "from" extra it carries.
 */
package com.qb.camera.module.home

import android.view.View
import android.widget.TextView
import com.qb.camera.ScreenTest
import com.qb.camera.TestBackend
import com.qb.camera.TestBackend.waitUntil
import com.qb.camera.databinding.ActivityMainBinding
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.BuyVipActivity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.home.ui.MainActivity
import com.qb.camera.module.home.ui.TabLayout
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.compose.ui.PhotoRepairActivity
import com.qb.camera.module.compose.ui.TemplateCategoryActivity
import com.qb.camera.module.order.OrderManageActivity
import h5.HomeQuickLinkItem
import com.shuyu.lpxja.R
import d0.AppDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import state.AppConfig
import state.AppState
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * The very tall screen qualifier matters because a RecyclerView only lays out the children that
 * fit, and the child counts asserted below rely on all of them being laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MainActivityTest : ScreenTest() {

    @Test
    fun firstLaunchAsksForConsentThenShowsTheStartVipPage() {
        TestBackend.start()
        // The screen is opened twice because refusing finishes the first instance, so agreeing has
        // to happen on a fresh one.
        val refused = open(MainActivity::class.java)
        assertEquals("用户协议与隐私政策", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogTitleTv).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogCancelTv).performClick()
        assertTrue(refused.isFinishing)
        assertFalse(AppState.privacyAgreed)

        val main = open(MainActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogConfirmTv).performClick()
        // Agreeing must set both the in-memory flag and the value persisted under PRIVACY_KEY.
        assertTrue(AppState.privacyAgreed && AppDataStore.getBoolean(AppState.PRIVACY_KEY))
        assertEquals(BuyVipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeShowsTheServersRowsAndOpensWhatTheyName() {
        TestBackend.start()
        AppState.privacyAgreed = true
        AppState.userEntity = UserEntity(token = "t")
        AppState.appConfig = AppConfig(freeCounts = mapOf("code_trail_cat" to 1))
        val main = open(MainActivity::class.java)
        val home = main.findViewById<RecyclerView>(R.id.homeRv)
        // The rows exist only after the backend's response is bound, so the count is polled rather
        // than asserted at once.
        waitUntil { home.childCount == 3 }
        val banner = main.findViewById<View>(R.id.bannerViewPager)
        val quickLinks = main.findViewById<RecyclerView>(R.id.rvQuickLink)
        // Eight quick links are laid out at first and nine after load-more, so the first view
        // holds fewer than the full list.
        assertEquals(8, quickLinks.childCount)
        assertEquals("热", quickLinks.getChildAt(0).findViewById<TextView>(R.id.tvTag).text.toString())
        assertEquals("试用", quickLinks.getChildAt(6).findViewById<TextView>(R.id.tvTag).text.toString())
        // An item without a tag hides the tag view entirely (GONE) rather than showing it empty.
        assertEquals(View.GONE, quickLinks.getChildAt(1).findViewById<View>(R.id.tvTag).visibility)
        assertEquals(4, main.findViewById<RecyclerView>(R.id.rvQuickLink2).childCount)

        main.findViewById<View>(R.id.loadMoreIv).performClick()
        waitUntil { quickLinks.childCount == 9 }
        quickLinks.tapItem("开通会员")
        // A quick link passes from = 1 and the mine page's VIP row below passes 3, so the target
        // screen can tell the two entry points apart.
        assertEquals(1, shadowOf(main).nextStartedActivity.getIntExtra("from", 0))
        // The banner page is located by its visible text, and the click goes to the parent of that
        // text view.
        val bannerPage = ArrayList<View>().also { banner.findViewsWithText(it, "开通会员 解锁全部功能", View.FIND_VIEWS_WITH_TEXT) }
        (bannerPage.first().parent as View).performClick()
        assertEquals(ChoosePayActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val tabs = main.findViewById<TabLayout>(R.id.categoryTab)
        assertEquals(listOf("热门", "人像", "趣味"), tabs.tabs)
        tabs.tapItem("人像")
        // Selecting a tab must move both the pager and the tab adapter's selectedIndex to 1, and
        // each is polled on its own.
        waitUntil { main.findViewById<ViewPager2>(R.id.categoryVp).currentItem == 1 }
        waitUntil { (tabs.adapter as TabLayout.TabLayoutAdapter).selectedIndex == 1 }

        val binding = main.binding as ActivityMainBinding
        binding.mainMineTv.performClick()
        // The mine page's views are not there straight after the tab tap, so the lookup is polled
        // until it is non-null.
        waitUntil { main.findViewById<View>(R.id.mineVipTv) != null }
        main.findViewById<View>(R.id.mineVipTv).performClick()
        assertEquals(3, shadowOf(main).nextStartedActivity.getIntExtra("from", 0))
        main.findViewById<View>(R.id.mineOrderTv).performClick()
        assertEquals(OrderManageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Each quick-link code maps to one activity; onQuickLinkClick is called directly with
        // items that carry only a code, so routing depends on the code alone.
        val routes = mapOf("lzpxf" to PhotoRepairActivity::class.java, "template" to TemplateCategoryActivity::class.java, "hfx" to ChoosePictureActivity::class.java,
            "camera" to com.qb.effect.ui.BeautyAndStickerActivity::class.java)
        routes.forEach { (code, screen) ->
            main.onQuickLinkClick(HomeQuickLinkItem("", code = code))
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
