/*
 * Lays a loading spinner, an error text and an empty text over the children inflated from XML, and
 * shows either one of them or only the content. show hides every child except the chosen one.
 * Passing null shows every child that is not one of the three state views.
 */
package com.qb.camera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.shuyu.lpxja.R

/** Shows its own content, or in its place a loading, error or empty state. */
class MultiStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val loading = ProgressBar(context)
    private val error = state(R.string.state_error_text)
    private val empty = state(R.string.state_empty_text)
    private val states = listOf(loading, error, empty)

    private fun state(text: Int) = TextView(context).apply {
        setText(text)
        gravity = Gravity.CENTER
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The state views are added after the inflated children, so they draw above them. This
        // happens only when the view is inflated from XML, since onFinishInflate is not called for
        // a view built in code.
        states.forEach { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)) }
        showContent()
    }

    private fun show(state: View?) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children added later are shown or hidden only on the next show call.
            child.visibility = if (child == state || (state == null && child !in states)) View.VISIBLE else View.GONE
        }
    }

    fun showLoading() = show(loading)

    fun showError() = show(error)

    fun showEmpty() = show(empty)

    fun showContent() = show(null)

    fun showNormal() = showContent()
}
