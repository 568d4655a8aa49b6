/*
 * Stores each animated Float as the button's pointRadius and schedules a redraw for the next
 * frame; the press-time point animator uses it.
 */
package com.qb.effect.view

import android.animation.ValueAnimator

class PointRadiusUpdateListener(private val button: CameraButton) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        button.pointRadius = animation.animatedValue as Float
        button.postInvalidateOnAnimation()
    }
}
