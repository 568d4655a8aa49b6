/*
 * Shows the screen that follows a cancelled account, titled from the cancel-account string and
 * with a white status bar and dark icons. Its one button closes the screen and announces the
 * cancellation to the rest of the app through the default EventBus. Loading and error callbacks do
 * nothing here.
 */
package com.qb.camera.module.mine.ui

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.databinding.ActivityAccountCancelSuccessBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.base.BaseView
import com.shuyu.lpxja.R
import events.CancelAccountEvent
import extensions.click
import org.greenrobot.eventbus.EventBus

class AccountCancelSuccessActivity : BaseActivity<ViewBinding, BasePresenter<*>>() , BaseView {

    override fun getViewBinding(): ViewBinding {
        val binding = ActivityAccountCancelSuccessBinding.inflate(layoutInflater)
        return binding
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText(getString(R.string.settings_account_cancel_title))
        ImmersionBar.with(this)
            .keyboardEnable(false)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .autoDarkModeEnable(true)
            .fitsSystemWindows(true)
            .init()
        (binding as ActivityAccountCancelSuccessBinding).agreeTv.click {
            // The screen finishes first, and the CancelAccountEvent is then posted in the same
            // click, so any subscriber reacts after this activity has begun closing.
            finish()
            EventBus.getDefault().post(CancelAccountEvent())
        }
    }

    /**
     * A plain BasePresenter is enough because this screen never calls into its presenter.
     */
    override fun createPresenter() = BasePresenter<BaseView>()

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    companion object
}
