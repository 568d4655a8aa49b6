/*
 * Handles a tap in the category list. It marks the tapped category as selected and scrolls the
 * category list to it. It then jumps the feature content list to that category's first feature,
 * which it finds by counting the children of every earlier category.
 */
package selector

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import bean.FeatureItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qb.camera.module.camera.adapter.CategoryAdapter
import com.qb.camera.widget.CenterLayoutManager
import com.qb.camera.widget.FeatureSelectView

/** A category tap highlights it, centres it and brings its first feature into view. */
class CategoryItemClickListener(
    private val categoryAdapter: CategoryAdapter,
    private val layoutManager: CenterLayoutManager,
    private val selectView: FeatureSelectView,
    private val featureList: ArrayList<FeatureItem>,
    private val parentTitle: String,
    private val allChildren: ArrayList<FeatureItem>,
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        categoryAdapter.setSelectedPosition(position)
        selectView.mCateListRv?.let { layoutManager.smoothScrollToPosition(it, RecyclerView.State(), position) }
        // This is the flat index of the category's first feature. With earlier categories of 3 and
        // 4 children, a tap on position 2 gives 3 + 4 = 7.
        val first = featureList.take(position).sumOf { it.children.size }
        selectView.mContentLayoutManager?.scrollToPositionWithOffset(first, 0)
    }
}
