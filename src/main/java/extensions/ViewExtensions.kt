package extensions

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.SystemClock
import android.view.View

private const val CLICK_INTERVAL = 500L

/** A click listener that drops taps coming within 500 ms of the last one it ran. */
fun View.click(action: (View) -> Unit) {
    var last = -CLICK_INTERVAL
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - last >= CLICK_INTERVAL) {
            last = now
            action(view)
        }
    }
}

/** Starts an endless "breathing" scale on the buy button; the caller cancels it. */
fun View.bindVipOpenVisual(): ObjectAnimator =
    ObjectAnimator.ofPropertyValuesHolder(
        this,
        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.06f, 1f),
        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.06f, 1f),
    ).apply {
        duration = 1200
        repeatCount = ValueAnimator.INFINITE
        start()
    }
