package androidx.camera.core.impl

import android.util.Log
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/** Item taps of several lists; kind says which: 3 a quick-link grid before its owner takes over. */
class ItemClickListener(private val target: Any, private val kind: Int) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            3 -> Log.i("devtag", "quick link ${adapter.getItem(position)}")
        }
    }
}
