package callback

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnQueryDataResultListener
import com.qb.camera.module.camera.ui.ChoosePictureActivity

/** A page of the album: the first replaces the grid, later ones are added; pull-up stops at the end. */
class MediaPageCallback(private val activity: ChoosePictureActivity) : OnQueryDataResultListener<LocalMedia>() {

    override fun onComplete(result: ArrayList<LocalMedia>, isHasMore: Boolean) {
        val adapter = activity.adapter ?: return
        if (activity.mediaPage == 1) adapter.setList(result) else adapter.addData(result)
        activity.data = ArrayList(adapter.data)
        activity.mediaPage++
        activity.binding.pictureSrl.finishLoadMore()
        activity.binding.pictureSrl.setEnableLoadMore(isHasMore)
    }
}
