/*
 * Builds and shows a short toast from a custom layout with an icon, a title and a subtitle that is
 * hidden when empty.
 */
package toast

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.qb.camera.App
import com.shuyu.lpxja.R

/** A toast with an icon, a title and an optional subtitle. */
object IconToast {

    @JvmStatic
    fun show(iconRes: Int, title: String, subtitle: String = "") {
        // All the work goes through runOnMain, so the layout is inflated and the toast shown on
        // the main thread even when a worker thread calls show.
        ToastUtils.runOnMain {
            val view = LayoutInflater.from(App.instance).inflate(R.layout.layout_icon_toast, null)
            view.findViewById<ImageView>(R.id.toastIconIv).setImageResource(iconRes)
            view.findViewById<TextView>(R.id.toastTitleTv).text = title
            view.findViewById<TextView>(R.id.toastSubtitleTv).apply {
                text = subtitle
                visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
            }
            @Suppress("DEPRECATION")
            Toast(App.instance).apply {
                duration = Toast.LENGTH_SHORT
                this.view = view
            }.show()
        }
    }
}
