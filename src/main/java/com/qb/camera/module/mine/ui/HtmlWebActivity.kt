/*
 * Shows a web page whose title and address come from the intent extras "title" and "url".
 * JavaScript is enabled, and every link the page follows is loaded into the same WebView by
 * UrlWebViewClient. Certificate errors cancel the load, and long presses go to
 * WebLongClickListener.INSTANCE.
 */
package com.qb.camera.module.mine.ui

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.viewbinding.ViewBinding
import callbacks.WebLongClickListener
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.databinding.ActivityHtmlWebBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.base.BaseView
import com.shuyu.lpxja.R

class HtmlWebActivity : BaseActivity<ViewBinding, BasePresenter<*>>(), BaseView {

    override fun getViewBinding(): ViewBinding = ActivityHtmlWebBinding.inflate(layoutInflater)

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.transparent).keyboardEnable(false)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .autoDarkModeEnable(true)
            .fitsSystemWindows(true)
            .init()
        // Setup runs after the status bar is configured, because init reads the intent and drives
        // the WebView.
        init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun init() {
        // A missing title extra is passed as null, while a missing url extra becomes an empty
        // string when loaded.
        val title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        setTitleText(title)
        val webSettings: WebSettings = (binding as ActivityHtmlWebBinding).webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        (binding as ActivityHtmlWebBinding).webView.loadUrl(url?: "")
        (binding as ActivityHtmlWebBinding).webView.setWebViewClient(UrlWebViewClient())
        (binding as ActivityHtmlWebBinding).webView.setLongClickable(true)
        (binding as ActivityHtmlWebBinding).webView.setOnLongClickListener(WebLongClickListener.INSTANCE)
    }

    override fun createPresenter() = BasePresenter<BaseView>()

    override fun hideLoading() {
    }

    override fun showError() {
    }

    override fun showLoading() {
    }

    class UrlWebViewClient : WebViewClient() {
        /**
         * The handler is never told to proceed, so a page with a bad certificate does not load. A
         * null handler is simply ignored.
         */
        @SuppressLint("WebViewClientOnReceivedSslError") override fun onReceivedSslError(
            view: WebView?, handler: SslErrorHandler?, error: SslError?
        ) {
            if (handler != null) { //证书校验失败时停止加载
                handler.cancel()
            }
        }

        /**
         * Returning true after loading the request URL into the same view means the WebView does
         * not apply its default handling to the navigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView,
            request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }
    }
}
