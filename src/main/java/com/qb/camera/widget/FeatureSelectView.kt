/*
 * Inflates layout_feature_select into a vertical LinearLayout and keeps its arrow, two lists and
 * lock overlay. Taps reach the host through ContentClickCallback. onPayRequired comes from the
 * lock overlay, or from showSelect while isVIP is true; onContentItemClick comes otherwise.
 * mContentAdapter is set from outside, and until then the isVIP setter and setContentSelection
 * skip it.
 */
package com.qb.camera.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import bean.FeatureItem
import com.qb.camera.module.camera.adapter.ContentAdapter
import com.shuyu.lpxja.R

/** The feature picker of the picture editor: categories over their features; locked for non-members. */
class FeatureSelectView(context: Context) : LinearLayout(context) {

    /**
     * Registered with setOnContentItemClickListener. Without one, the overlay and feature taps do
     * nothing.
     */
    interface ContentClickCallback {
        fun onPayRequired()
        fun onContentItemClick(position: Int)
    }

    var mArrowIv: View? = null
    var mCateListRv: RecyclerView? = null
    var mContentListRv: RecyclerView? = null
    var blurView: View? = null
    var mCacheList = ArrayList<FeatureItem>()
    var mContentLayoutManager: CenterLayoutManager? = null
    var mContentAdapter: ContentAdapter? = null
    private var contentClickCallback: ContentClickCallback? = null

    /** true while the features are locked. */
    var isVIP = false
        set(value) {
            // Shows the overlay and locks the adapter together, then rebinds every row, since each
            // row's locked look may change.
            field = value
            blurView?.visibility = if (value) View.VISIBLE else View.GONE
            mContentAdapter?.locked = value
            mContentAdapter?.notifyDataSetChanged()
        }

    /**
     * This is the same list object as mCacheList, seen read-only, so later changes to mCacheList
     * show through.
     */
    val contentList: List<FeatureItem>
        get() = mCacheList

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_feature_select, this, true)
        mArrowIv = findViewById(R.id.featureArrowTv)
        mCateListRv = findViewById(R.id.featureCategoryRv)
        mContentListRv = findViewById(R.id.featureContentRv)
        blurView = findViewById(R.id.featureLockTv)
        blurView?.setOnClickListener { contentClickCallback?.onPayRequired() }
    }

    /** A tap on a feature: members get it applied, everyone else is offered the membership. */
    fun showSelect(parentTitle: String, position: Int) {
        // While isVIP is true, a tap never changes the selection and only asks for payment.
        if (isVIP) {
            contentClickCallback?.onPayRequired()
            return
        }
        setContentSelection(position)
        contentClickCallback?.onContentItemClick(position)
    }

    fun setContentSelection(position: Int) {
        val adapter = mContentAdapter ?: return
        // Only the previous and new rows are rebound, not the whole list.
        val old = adapter.selectedPosition
        adapter.selectedPosition = position
        adapter.notifyItemChanged(old)
        adapter.notifyItemChanged(position)
    }

    fun setOnContentItemClickListener(callback: ContentClickCallback) {
        contentClickCallback = callback
    }

    fun setOnCloseClickListener(listener: (View) -> Unit) {
        // The listener receives this FeatureSelectView, not the arrow that was tapped.
        mArrowIv?.setOnClickListener { listener(this) }
    }

    fun setOnMakePhotoClickListener(listener: () -> Unit) {
        // The button is looked up on each call, so the inflated layout must contain featureMakeTv.
        findViewById<View>(R.id.featureMakeTv).setOnClickListener { listener() }
    }
}
