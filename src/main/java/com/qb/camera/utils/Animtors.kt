/*
 * Runs a short horizontal shake on a view and ties its cancellation to a lifecycle's ON_DESTROY
 * event.
 */
package com.qb.camera.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

object Animtors {

    /** Shakes the view for a moment; cancelled when the lifecycle ends. */
    fun start(lifecycle: Lifecycle, view: View): Animator {
        // These are translationX offsets in pixels, spread evenly over 1500 ms. They end at 0, so
        // the view returns to its place.
        val animator = ObjectAnimator.ofFloat(view, "translationX", 0f, -12f, 12f, -12f, 12f, -6f, 6f, 0f)
        animator.duration = 1500
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) animator.cancel()
        })
        animator.start()
        // The animator is returned so a caller can cancel it before ON_DESTROY.
        return animator
    }
}
