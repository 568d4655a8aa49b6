/*
 * Forwards a tap in the second quick-link row to the holder's listener. The item is taken from
 * entity.data2, not from the tapped adapter.
 */
package f5

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qb.camera.module.home.adapter.HomeQuickLink2Adapter
import com.qb.camera.module.home.adapter.holder.QuickLinkViewHolder
import h5.HomeQuickLinksEntity

/** A tap on the second quick-link row. */
class QuickLinkSubClickListener(
    private val entity: HomeQuickLinksEntity,
    private val holder: QuickLinkViewHolder,
    private val adapter: HomeQuickLink2Adapter,
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Position indexes data2 directly, so that list must match the adapter's rows.
        holder.listener.onQuickLinkClick(entity.data2[position])
    }
}
