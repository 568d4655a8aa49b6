/*
 * Opens the tapped banner item through the hosting activity, provided that activity implements
 * QuickLinkClickListener.
 */
package listener

import android.view.View
import com.qb.camera.module.home.adapter.holder.BannerViewHolder
import com.qb.camera.module.home.adapter.holder.QuickLinkViewHolder
import com.zhpan.bannerview.BannerViewPager
import h5.HomeBannersEntity

/** A banner page tap opens the feature of that page. */
class BannerPageClickListener(private val data: HomeBannersEntity, private val holder: BannerViewHolder) :
    BannerViewPager.OnPageClickListener {

    override fun onPageClick(clickedView: View, position: Int) {
        // A position past the end of the list is ignored. A context that is not a listener also
        // makes the tap do nothing.
        val item = data.data.getOrNull(position) ?: return
        (holder.itemView.context as? QuickLinkViewHolder.QuickLinkClickListener)?.onQuickLinkClick(item)
    }
}
