/*
 * Keeps the highlighted category in step with the flat feature list while it scrolls.
 */
package com.qb.camera.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.FeatureItem
import com.qb.camera.module.camera.adapter.CategoryAdapter

/** While the features scroll, the category of the first one in view is the one highlighted. */
class FeatureScrollListener(
    private val allChildren: ArrayList<FeatureItem>,
    private val featureList: ArrayList<FeatureItem>,
    private val categoryAdapter: CategoryAdapter,
    private val categoryLayoutManager: CenterLayoutManager,
) : RecyclerView.OnScrollListener() {

    /**
     * Adds up each category's children count to find the category that holds the first visible
     * feature. For example, sizes 3, 5, 2 give ends 3, 8, 10, so position 4 falls in category 1.
     * allChildren must hold the children in category order for this to match.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (first < 0 || first >= allChildren.size) return
        var end = 0
        featureList.forEachIndexed { index, category ->
            end += category.children.size
            if (first < end) {
                // Only a change of category reaches the adapter and triggers the un-animated jump
                // of the category row.
                if (categoryAdapter.selectedPosition != index) {
                    categoryAdapter.setSelectedPosition(index)
                    categoryLayoutManager.scrollToPosition(index)
                }
                return
            }
        }
    }
}
