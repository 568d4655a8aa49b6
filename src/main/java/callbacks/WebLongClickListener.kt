package callbacks

import android.view.View

/** Swallows long presses so the web page shows no selection or context menu. */
class WebLongClickListener private constructor() : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean = true

    companion object {
        @JvmField
        val INSTANCE = WebLongClickListener()
    }
}
