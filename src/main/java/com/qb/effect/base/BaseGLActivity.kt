package com.qb.effect.base

import android.content.Context
import android.opengl.GLSurfaceView
import androidx.appcompat.app.AppCompatActivity
import effect.engine.FrameRenderer

/** A screen drawing the camera preview through the GL renderer. */
abstract class BaseGLActivity : AppCompatActivity() {

    class OutputInfo(val path: String)

    /** The last recording, once finished. */
    @JvmField
    var outputInfo: OutputInfo? = null

    @JvmField
    var activityContext: Context? = null

    @JvmField
    var surfaceView: GLSurfaceView? = null

    val renderer = FrameRenderer()

    /** The preview, on the GL thread. */
    fun attachPreview(view: GLSurfaceView) {
        activityContext = this
        surfaceView = view
        view.setEGLContextClientVersion(2)
        view.setRenderer(renderer)
    }

    override fun onResume() {
        super.onResume()
        surfaceView?.onResume()
    }

    override fun onPause() {
        surfaceView?.onPause()
        super.onPause()
    }
}
