/*
 * Walks the app screen by screen. Each pass builds the activity named by the current intent, lets
 * the main looper settle, and prints the visible view tree and any showing dialog. It then taps
 * the dialog's confirm view, or else the activity's close icon, and follows the activity that the
 * tap starts. The walk ends when neither view is found or a tap starts nothing, and the server is
 * then stopped.
 */
package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.util.AppUtils
import backend.BackendServer
import com.shuyu.lpxja.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/**
 * The app's start (README): the backend stand-in on 127.0.0.1, then the manifest's launcher activity
 * under Robolectric, printing what each screen shows. Like a first-time user it agrees to the privacy
 * dialog and closes the start VIP page, which leads to the home page. Left out of the test run;
 * `-Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val backend = BackendServer.start(0)
        AppUtils.serverUrl = backend.url()
        println("backend stand-in: ${backend.url()}")
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Querying the manifest for this package's MAIN/LAUNCHER activities and taking the first
        // gives the class name, which setClassName writes into the same intent.
        var intent: Intent? = launcher.setClassName(app, app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            settle()
            println("\nscreen: ${activity.javaClass.simpleName}")
            print(activity.window.decorView, "  ")
            val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            if (dialog != null) {
                println("dialog:")
                print(dialog.window!!.decorView, "  ")
            }
            // If no dialog is showing, or the dialog lacks the confirm view, the elvis falls back
            // to the close icon on the activity.
            val next: View? = dialog?.findViewById(R.id.dialogConfirmTv) ?: activity.findViewById<View?>(R.id.buyVipCloseIv)
            if (next == null) break
            println("tap: ${(next as TextView).text}")
            next.performClick()
            settle()
            intent = shadowOf(activity).nextStartedActivity
        }
        backend.stop()
    }

    private fun settle() {
        // Idles for a fixed 1.5 s in 20 ms steps, so that work from other threads can post back to
        // the main looper before the screen is read.
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Only ids in the app's package (top byte 0x7f, as in 0x7f0a0001) get an entry name.
        // View.NO_ID, which is -1, shifts to 0xff and is skipped, since getResourceEntryName would
        // throw on it.
        val id = if (view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else null
        val text = when (view) {
            is WebView -> shadowOf(view).lastLoadedUrl?.let { url ->
                "$url -> " + URL(url).readText().replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim()
            }
            is TextView -> view.text.toString()
            else -> null
        }
        if (id != null || !text.isNullOrEmpty()) {
            println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
