/*
 * Keeps a single checked category in HomeCategoryAdapter by swapping the checked view and
 * recording its position.
 */
package e5

import android.view.View
import android.widget.CheckedTextView
import com.qb.camera.module.home.adapter.HomeCategoryAdapter

/** Checks the tapped category and unchecks the one checked before. */
class CategoryClickListener(
    private val adapter: HomeCategoryAdapter,
    private val position: Int,
    private val view: CheckedTextView,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // On the first tap selectedView is null, so nothing is unchecked.
        adapter.selectedView?.isChecked = false
        view.isChecked = true
        adapter.selectedView = view
        adapter.selectedPosition = position
    }
}
