/*
 * Starts the app. Without saved privacy consent it shows a consent dialog: disagree closes this
 * screen, and agree records consent and hands over to BuyVipActivity. With consent it shows a
 * two-page pager, home and mine, switched only by the bottom buttons. It also starts a report task
 * on a background thread and loads the app config into AppState. Home feature taps are routed to
 * screens by their code.
 */
package com.qb.camera.module.home.ui

import android.content.Intent
import android.os.Bundle
import app.login.DialogClickListener
import app.login.DialogUtils
import app.ui.click.RunnableTask
import com.qb.camera.databinding.ActivityMainBinding
import com.qb.effect.ui.BeautyAndStickerActivity
import com.qb.report.ReportHelper
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.compose.ui.PhotoRepairActivity
import com.qb.camera.module.compose.ui.TemplateCategoryActivity
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.base.BaseView
import com.qb.camera.module.home.adapter.MainAdapter
import com.qb.camera.module.home.adapter.holder.QuickLinkViewHolder
import com.shuyu.lpxja.R
import h5.HomeQuickLinkItem
import network.ApiCallback
import network.ApiClient
import state.AppConfig
import state.AppState

/** The launcher: privacy consent on first launch, then the home and mine pages. */
class MainActivity : BaseActivity<ActivityMainBinding, BasePresenter<*>>(), BaseView,
    QuickLinkViewHolder.QuickLinkClickListener {

    override fun getViewBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun createPresenter() = BasePresenter<BaseView>()

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        // Consent was read into AppState when the app started.
        if (AppState.privacyAgreed) {
            showPages()
            return
        }
        DialogUtils.showConfirmDialog(
            this, getString(R.string.privacy_consent_title), getString(R.string.privacy_consent_text),
            getString(R.string.privacy_disagree_text), getString(R.string.privacy_agree_text),
            object : DialogClickListener {
                // Disagree finishes this screen without showing any page.
                override fun onCancel() = finish()

                override fun onConfirm() {
                    // first launch: the start VIP page, which comes back here when closed
                    AppState.agreePrivacy()
                    startActivity(Intent(this@MainActivity, BuyVipActivity::class.java))
                    finish()
                }
            })
    }

    private fun showPages() {
        // Swiping is disabled, so only the bottom buttons change pages.
        binding.mainVp.isUserInputEnabled = false
        // Page 0 is home and page 1 is mine, matching the indexes used by selectPage.
        binding.mainVp.adapter = MainAdapter(this, listOf(HomeFragment(), MineFragment()))
        binding.mainHomeTv.setOnClickListener { selectPage(0) }
        binding.mainMineTv.setOnClickListener { selectPage(1) }
        selectPage(0)
        // Runs on a plain thread, off the main thread.
        Thread(RunnableTask(ReportHelper(applicationContext), 4)).start()
        ApiClient.Holder.instance.service().appConfig().schedule().subscribe(object : ApiCallback<AppConfig>() {
            override fun onSuccess(data: AppConfig?) {
                // A null result clears both AppState values.
                AppState.appConfig = data
                AppState.networkStatus = data?.contact
            }

            // Errors keep whatever AppState already held.
            override fun onError(code: Int, msg: String?) {}
        })
    }

    private fun selectPage(page: Int) {
        // Jumps without animation, and only the chosen button is marked selected.
        binding.mainVp.setCurrentItem(page, false)
        binding.mainHomeTv.isSelected = page == 0
        binding.mainMineTv.isSelected = page == 1
    }

    /** Opens the screen a home feature's code names. */
    override fun onQuickLinkClick(item: HomeQuickLinkItem) {
        // Codes not listed here open nothing. The five picture features share
        // ChoosePictureActivity and pass their code on to it.
        when (item.code) {
            "vip" -> startActivity(Intent(this, ChoosePayActivity::class.java).putExtra("from", 1))
            "lzpxf" -> startActivity(Intent(this, PhotoRepairActivity::class.java))
            "template" -> startActivity(Intent(this, TemplateCategoryActivity::class.java))
            "camera" -> startActivity(Intent(this, BeautyAndStickerActivity::class.java))
            "mhzp", "bnq", "hfx", "code_trail_cat", "code_trail_princess" ->
                startActivity(ChoosePictureActivity.createCategoryIntent(this, item.code))
        }
    }

    /**
     * Empty: this screen shows no loading or error state through BaseView.
     */
    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showError() {}
}
