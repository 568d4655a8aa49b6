/*
 * Gathers app-wide helpers: resolving the backend base URL, where an override takes priority over
 * the string resource, building page links from it, reporting Umeng events after consent, and
 * loading rounded images with Glide.
 */
package app.util

import android.text.TextUtils
import android.widget.ImageView
import app.login.DevLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.qb.camera.App
import com.shuyu.lpxja.R
import com.umeng.analytics.MobclickAgent
import helper.DensityUtil
import state.AppState

object AppUtils {

    /** Replaces R.string.server_url when set: tests and the start point the app at their backend. */
    @JvmStatic
    var serverUrl: String? = null

    /** Base of every API call and web page, ending in "/". */
    @JvmStatic
    fun baseUrl(): String = serverUrl ?: App.instance.getString(R.string.server_url)

    /**
     * Each page link is baseUrl plus a relative path, so it follows serverUrl whenever that is
     * set.
     */
    @JvmStatic
    fun getUserAgreementUrl(): String = baseUrl() + "pages/user_agreement.html"

    @JvmStatic
    fun getPrivacyPolicyUrl(): String = baseUrl() + "pages/privacy_policy.html"

    @JvmStatic
    fun getServiceAgreementUrl(): String = baseUrl() + "pages/service_agreement.html"

    @JvmStatic
    fun getAccountCancelUrl(): String = baseUrl() + "pages/account_cancel.html"

    /** Umeng event, sent only after privacy consent. */
    @JvmStatic
    @JvmOverloads
    fun reportUserEvent(eventId: String, label: String = "", extra: String = "") {
        // Events go out only once AppState.privacyAgreed is true; an empty label falls back to the
        // overload that takes just the event id.
        if (AppState.privacyAgreed && !TextUtils.isEmpty("YOUR_UMENG_APP_KEY")) {
            if (label.isEmpty()) MobclickAgent.onEvent(App.instance, eventId)
            else MobclickAgent.onEvent(App.instance, eventId, label)
            DevLog.logError("um eventId：$eventId $label $extra")
        }
    }

    /**
     * Center-crops before rounding, so the corners are cut from the cropped image; the radius is
     * converted from dp to pixels.
     */
    @JvmStatic
    fun loadRoundedImage(url: String?, view: ImageView, radiusDp: Float) {
        Glide.with(view).load(url)
            .transform(CenterCrop(), RoundedCorners(DensityUtil.dp2px(radiusDp)))
            .into(view)
    }
}
