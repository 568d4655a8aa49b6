package listener

import android.content.Intent
import android.view.View
import bean.DemoItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.camera.ui.EditPictureActivity
import compress.ImageCompressCallback

/** A sample picture is tried in the editor (from 0: the editor's demo mode). */
class DemoItemClickListener(private val activity: ChoosePictureActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity.startActivity(Intent(activity, EditPictureActivity::class.java).apply {
            putExtra("demoEntity", adapter.getItem(position) as DemoItem)
            putExtra("categoryCode", activity.categoryCode)
            putExtra("from", 0)
        })
    }
}

/** The single-edit picture is compressed: it is uploaded from its compressed file. */
class CompressCallback(private val activity: EditPictureActivity) : ImageCompressCallback {
    override fun onStart() {}

    override fun onSuccess(source: String, path: String?) {
        activity.cacheKey = path ?: source
        activity.startGenerate()
    }

    override fun onError(source: String) {
        activity.showToast("图片压缩失败")
    }
}
