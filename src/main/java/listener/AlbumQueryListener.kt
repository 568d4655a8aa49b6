package listener

import callback.MediaPageCallback
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.interfaces.OnQueryAllAlbumListener
import com.qb.camera.module.camera.ui.ChoosePictureActivity

/** The device's albums are known: the first one (all pictures) starts loading, a page at a time. */
class AlbumQueryListener(private val activity: ChoosePictureActivity) : OnQueryAllAlbumListener<LocalMediaFolder> {

    override fun onComplete(result: List<LocalMediaFolder>) {
        activity.folders = ArrayList(result)
        val first = result.firstOrNull() ?: return
        activity.mediaOffset = first.bucketId
        activity.mediaLoader?.loadPageMediaData(first.bucketId, 1, 60, MediaPageCallback(activity))
    }
}
