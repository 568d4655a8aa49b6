package toast

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.luck.picture.lib.entity.LocalMedia
import com.qb.camera.App
import com.qb.camera.module.compose.ui.ComposePictureActivity

object ToastUtils {

    @JvmStatic
    fun show(msg: CharSequence?) {
        if (msg.isNullOrEmpty()) return
        runOnMain { Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show() }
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
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }
}
