/*
 * Opens the web screen with a title and the user-agreement URL served by the test backend. It
 * checks the toolbar title, the loaded URL and the page the backend returns. It then gives the web
 * client a main-frame link to the privacy policy and expects it to load inside the same WebView.
 * Last, it checks that long presses are consumed and that the back button closes the screen.
 */
package com.qb.camera

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.widget.TextView
import app.util.AppUtils
import com.qb.camera.databinding.ActivityHtmlWebBinding
import com.qb.camera.module.mine.ui.HtmlWebActivity
import com.shuyu.lpxja.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HtmlWebActivityTest {

    @Test
    fun showsThePageNamedByItsExtrasAndKeepsLinksInside() {
        // Resetting the backend first means its request log holds only this test's requests.
        val backend = TestBackend.start()
        val url = AppUtils.getUserAgreementUrl()
        val intent = Intent(RuntimeEnvironment.getApplication(), HtmlWebActivity::class.java)
            .putExtra("title", "用户协议").putExtra("url", url)
        Robolectric.buildActivity(HtmlWebActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            assertEquals("用户协议", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
            val webView = (activity.binding as ActivityHtmlWebBinding).webView
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
            // The test fetches the page itself, and that is the GET the backend log must then
            // contain.
            assertTrue(URL(url).readText().contains("<h1>用户协议</h1>"))
            assertTrue(backend.requests().contains("GET /pages/user_agreement.html"))

            val link = AppUtils.getPrivacyPolicyUrl()
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(link)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // True means the client took the link itself, and the next assertion shows it loaded
            // in this WebView.
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
            assertEquals(link, shadowOf(webView).lastLoadedUrl)
            assertTrue(shadowOf(webView).onLongClickListener.onLongClick(webView))

            activity.findViewById<TextView>(R.id.toolbarBack).performClick()
            assertTrue(activity.isFinishing)
        }
    }
}
