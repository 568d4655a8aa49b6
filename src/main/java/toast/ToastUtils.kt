/*
 * Groups small helpers. There is a plain short toast that moves to the main looper when called
 * from another thread, and a check that Android's Looper class can be loaded. A router hands a
 * picked picture on to the compose screen, and runOnMain is what IconToast relies on.
 */
package toast

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.ui.click.RunnableTask
import kotlin.jvm.internal.Ref
import com.luck.picture.lib.entity.LocalMedia
import com.qb.camera.App
import com.qb.camera.module.compose.ui.ComposePictureActivity

object ToastUtils {

    @JvmStatic
    fun show(msg: CharSequence?) {
        // Null or empty text shows no toast at all.
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
        } else {
            // Off the main thread, the message is wrapped in a Ref.ObjectRef and handed to
            // RunnableTask with the argument 2, posted to the main looper.
            Handler(Looper.getMainLooper()).post(RunnableTask(Ref.ObjectRef<CharSequence>().apply { element = msg }, 2))
        }
    }

    /** EventBus' check for the Android platform. */
    @JvmStatic
    fun isAndroidAvailable(): Boolean = try {
        Class.forName("android.os.Looper")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /** Where a picked picture goes in the template flow. */
    object router {
        fun openNext(activity: Activity, media: LocalMedia?, from: Int, templateId: String, categoryId: String) {
            activity.startActivity(Intent(activity, ComposePictureActivity::class.java).apply {
                putExtra("imageMedia", media)
                putExtra("from", from)
                putExtra("templateId", templateId)
                putExtra("templateCategoryId", categoryId)
            })
            activity.finish()
        }
    }

    internal fun runOnMain(action: () -> Unit) {
        // On the main thread the action runs before this returns. From any other thread it runs
        // later, when the main looper reaches the post.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }
}
