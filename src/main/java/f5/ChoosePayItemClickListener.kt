/*
 * Routes item taps from three different lists through one class. The kind value decides how first
 * and second are cast, so a listener built with a pair that does not match its kind throws
 * ClassCastException at its first tap. The library's OnItemClickListener entry point and the
 * CustomItemClickListener one both end in the same handler, so either can be registered. Any kind
 * other than 0, 1 or 2 ignores the tap.
 */
package f5

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qb.camera.databinding.ActivityFeedBackBinding
import com.qb.camera.module.home.adapter.ChoosePayAdapter
import com.qb.camera.module.home.adapter.holder.QuickLinkViewHolder
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.mine.adapter.GuestionGridAdapter
import com.qb.camera.module.mine.ui.FeedbackActivity
import h5.HomeQuickLinkItem
import listener.CustomItemClickListener

/** Item taps of several lists; kind says which: 0 the home quick links, 1 the VIP products, 2 the feedback menu. */
class ChoosePayItemClickListener(
    private val first: Any,
    private val second: Any,
    private val kind: Int,
) : OnItemClickListener, CustomItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        onOptionItem(adapter, view, position)
    }

    override fun onOptionItem(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            // Here first is the holder whose listener opens the link, and second is the shown
            // list, indexed by the tapped position.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val shown = second as List<HomeQuickLinkItem>
                (first as QuickLinkViewHolder).listener.onQuickLinkClick(shown[position])
            }
            1 -> {
                val products = first as ChoosePayAdapter
                // The old position is read before it is overwritten, so both the former row and
                // the new row are redrawn. For example, moving from 2 to 0 rebinds rows 2 and 0
                // only.
                val old = products.selectedPosition
                products.selectedPosition = position
                products.notifyItemChanged(old)
                products.notifyItemChanged(position)
                (second as ChoosePayActivity).bindProduct(products.getItem(position))
            }
            2 -> {
                // One menu item at a time; the refund item asks for the refund account instead of a contact.
                val menu = first as GuestionGridAdapter
                // Rewriting every item's selected flag also clears the former choice, which is why
                // the whole list is refreshed.
                menu.data.forEachIndexed { index, item -> item.selected = index == position }
                menu.notifyDataSetChanged()
                val refund = "apply_refund" == menu.data[position].key
                val binding = (second as FeedbackActivity).binding as ActivityFeedBackBinding
                // The contact and refund sections are always opposite, so exactly one is shown.
                binding.contactLl.visibility = if (refund) View.GONE else View.VISIBLE
                binding.refundLl.visibility = if (refund) View.VISIBLE else View.GONE
            }
        }
    }
}
