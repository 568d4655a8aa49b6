package toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.qb.camera.App

object ToastUtils {

    @JvmStatic
    fun show(msg: CharSequence?) {
        if (msg.isNullOrEmpty()) return
        runOnMain { Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show() }
    }

    internal fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }
}
