/*
 * Stores each animated Float as the button's backgroundRadius and schedules a redraw for the next
 * animation frame; the reset background animator uses it.
 */
package com.qb.effect.view

import android.animation.ValueAnimator

class BackgroundRadiusUpdateListener(private val button: CameraButton) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        button.backgroundRadius = animation.animatedValue as Float
        button.postInvalidateOnAnimation()
    }
}
