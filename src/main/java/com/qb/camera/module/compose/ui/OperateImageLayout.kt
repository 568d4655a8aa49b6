package com.qb.camera.module.compose.ui

import android.content.Context
import app.ui.click.ClickHandler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.shuyu.lpxja.R

/** The controls over the compose area for the person last touched: mirror, rotate, reset; and its help. */
class OperateImageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var piece: ComposeLayout.PieceView? = null

    @JvmField
    var onResetListener: (() -> Unit)? = null

    private val help: View

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_operate_image, this, true)
        help = findViewById(R.id.operateHelpTv)
        help.setOnClickListener { help.visibility = View.GONE }
        findViewById<View>(R.id.operateMirrorTv).setOnClickListener { piece?.let { it.scaleX = -it.scaleX } }
        findViewById<View>(R.id.operateRotateTv).setOnClickListener { piece?.let { it.rotation = (it.rotation + 90f) % 360f } }
        findViewById<View>(R.id.operateResetTv).setOnClickListener(ClickHandler(this, 5))
    }

    /** Puts the person back as it was first placed. */
    fun reset() {
        piece?.reset()
    }

    fun showHelp() {
        help.visibility = View.VISIBLE
    }
}
