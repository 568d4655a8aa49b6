package video

import android.os.Environment
import android.os.Handler
import android.os.Looper
import app.ui.click.RunnableTask
import com.qb.effect.base.BaseGLActivity
import effect.engine.VideoEncoder
import java.io.File

/** A recording of the preview; when it stops, the screen tells where it went and closes. */
class VideoTask(@JvmField val activity: BaseGLActivity) {

    private val encoder = VideoEncoder()
    private var file: File? = null

    fun start() {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        file = File(dir, "VID_${System.currentTimeMillis()}.mp4").also { encoder.start(it, activity.renderer) }
    }

    fun stop() {
        val out = file ?: return
        encoder.stop()
        activity.outputInfo = BaseGLActivity.OutputInfo(out.path)
        Handler(Looper.getMainLooper()).post(RunnableTask(this, 3))
    }
}
