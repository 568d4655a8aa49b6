/*
 * Adds a touch listener that scales the view to 95% on press and back to full size on release or
 * cancel, each over 100 ms.
 */
package views

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Shrinks the view a little while it is pressed. */
@SuppressLint("ClickableViewAccessibility")
fun View.addPressEffect() {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        false
    }
}
