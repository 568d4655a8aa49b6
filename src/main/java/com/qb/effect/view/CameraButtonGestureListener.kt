/*
 * Turns gestures on a CameraButton into its callbacks: a long press sets longPressed, redraws and
 * calls actionDown, and a confirmed single tap clears longPressed and calls onClick.
 */
package com.qb.effect.view

import android.view.GestureDetector
import android.view.MotionEvent

class CameraButtonGestureListener(private val button: CameraButton) : GestureDetector.SimpleOnGestureListener() {

    override fun onLongPress(e: MotionEvent) {
        button.longPressed = true
        button.postInvalidate()
        button.progressTouchListener?.actionDown()
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        button.longPressed = false
        button.progressTouchListener?.onClick()
        return super.onSingleTapConfirmed(e)
    }
}
