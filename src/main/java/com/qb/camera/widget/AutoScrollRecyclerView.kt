/*
 * Scrolls its content 2 px every 16 ms, about 125 px a second, through a Runnable that reposts
 * itself. The running flag remembers that start was called, so reattaching to a window resumes the
 * loop.
 */
package com.qb.camera.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A row that keeps scrolling slowly to the left once started, until it leaves the window. */
class AutoScrollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var running = false

    private val step = object : Runnable {
        override fun run() {
            scrollBy(2, 0)
            postDelayed(this, 16)
        }
    }

    fun start() {
        running = true
        // Any pending step is dropped first, so repeated start calls never stack into faster
        // scrolling.
        removeCallbacks(step)
        postDelayed(step, 16)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (running) start()
    }

    override fun onDetachedFromWindow() {
        // This stops the loop but leaves running set, so onAttachedToWindow restarts it.
        removeCallbacks(step)
        super.onDetachedFromWindow()
    }

    /**
     * The list never intercepts touches, so they always reach the item views first.
     */
    override fun onInterceptTouchEvent(e: android.view.MotionEvent?) = false
}
