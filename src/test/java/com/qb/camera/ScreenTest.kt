package com.qb.camera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.pay.WXPayTask
import d0.AppDataStore
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import state.AppState

/** Screens opened through open() are destroyed after the test, so none stays on the event bus. */
abstract class ScreenTest {

    private val opened = ArrayList<ActivityController<*>>()

    fun <T : Activity> open(screen: Class<T>, extras: Intent.() -> Unit = {}): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).apply(extras)
        return Robolectric.buildActivity(screen, intent).setup().also { opened.add(it) }.get()
    }

    /** Opens the screen an activity asked for, with that intent. */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().also { opened.add(it) }.get()
    }

    /** Taps the list item that shows this text. */
    fun RecyclerView.tapItem(text: String) {
        val found = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        findContainingItemView(found.first())!!.performClick()
    }

    /** Title and subtitle of the last IconToast. */
    fun iconToast(): String {
        val view = ShadowToast.getLatestToast().view!!
        return view.findViewById<TextView>(com.shuyu.lpxja.R.id.toastTitleTv).text.toString() +
            view.findViewById<TextView>(com.shuyu.lpxja.R.id.toastSubtitleTv).text
    }

    @After
    fun closeScreens() {
        opened.reversed().forEach {
            if (!it.get().isDestroyed) {
                it.get().finish()
                it.pause().stop().destroy()
            }
        }
        AppState.userEntity = null
        AppDataStore.mmkv?.q()
        AppState.appConfig = null
        AppState.networkStatus = null
        PayTask.cashier = null
        WXPayTask.cashier = null
        // FileProvider keeps the roots it resolved; every Robolectric test has fresh directories
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}
