package listener

import android.net.Uri
import android.util.Log
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.luck.picture.lib.entity.LocalMedia
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import java.io.File

/** Item taps of several lists; kind says which: 2 the album grid, 3 a quick-link grid before its owner takes over. */
class ItemClickListener(private val target: Any, private val kind: Int) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            2 -> {
                // an album picture reaches the making screens compressed, as a camera shot does
                val activity = target as ChoosePictureActivity
                val media = adapter.getItem(position) as LocalMedia
                val source = Uri.fromFile(File(media.realPath ?: media.path))
                ChoosePictureActivity.CompressEngine().onStartCompress(activity, arrayListOf(source)) { _, compressed ->
                    media.compressPath = compressed
                    activity.handleSelectedMedia(media, 1)
                }
            }
            3 -> Log.i("devtag", "quick link ${adapter.getItem(position)}")
        }
    }
}
