/*
 * Base for the app's screens. Each subclass supplies a view binding, a presenter and
 * onCreateFollow, and onCreate wires them in a fixed order. The presenter is attached before
 * onCreateFollow runs and detached in onDestroy, so late presenter results find a null view. The
 * class also registers with EventBus only when some public method carries @Subscribe. It also
 * offers a shared title bar and a reusable, non-cancelable loading dialog.
 */
package com.qb.camera.module.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import app.ui.click.ClickHandler
import com.shuyu.lpxja.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity<VB : ViewBinding, P : BasePresenter<*>> : AppCompatActivity(), BaseView {

    /**
     * Set in onCreate; reading binding before then throws, because the getter asserts non-null.
     */
    private var viewBinding: VB? = null

    open val binding: VB
        get() = viewBinding!!

    lateinit var mPresenter: P

    private var loadingDialog: Dialog? = null

    protected abstract fun getViewBinding(): VB

    /**
     * Returning null makes onCreate fail with the screen's class name in the message.
     */
    protected abstract fun createPresenter(): P?

    protected abstract fun onCreateFollow(savedInstanceState: Bundle?)

    /** Window features and transitions that must be set before the content view. */
    open fun setWindowFlag() {}

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, because window features must be requested before any content
        // is added.
        setWindowFlag()
        viewBinding = getViewBinding()
        setContentView(binding.root)
        mPresenter = createPresenter() ?: error("${javaClass.simpleName} has no presenter")
        (mPresenter as BasePresenter<BaseView>).attachView(this)
        // EventBus rejects a subscriber that has no @Subscribe methods, so plain screens skip
        // registration.
        if (hasSubscribers()) EventBus.getDefault().register(this)
        onCreateFollow(savedInstanceState)
    }

    private fun hasSubscribers() = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    /** Fills the title bar (layout_title_bar) that the screen's layout includes. */
    fun setTitleText(title: String?) {
        findViewById<TextView>(R.id.toolbarTitle)?.text = title
        findViewById<View>(R.id.toolbarBack)?.setOnClickListener(ClickHandler(this, 2))
    }

    fun showLoadingDialog() {
        if (isFinishing) return
        // The dialog is built on the first call and reused on every later call.
        val dialog = loadingDialog ?: Dialog(this, R.style.CommonDialog).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            loadingDialog = this
        }
        dialog.show()
    }

    fun hideLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /** EasyPermissions' grant callback; the screens act in their @AfterPermissionGranted methods. */
    open fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    override fun onDestroy() {
        hideLoadingDialog()
        mPresenter.detachView()
        // Unregisters only when registered, which matches the conditional register in onCreate.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /** The title bar's back button. */
        @JvmStatic
        fun onViewClicked(activity: BaseActivity<*, *>, view: View) {
            activity.onBackPressed()
        }
    }
}
