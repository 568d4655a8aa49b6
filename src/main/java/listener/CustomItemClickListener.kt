/*
 * Item-tap callback with the same arguments as the library's own.
 */
package listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

interface CustomItemClickListener {
    fun onOptionItem(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
