/*
 * Callbacks for the saved-picture result screen. A Glide target puts the loaded bitmap into the
 * header image, and one click action opens MainActivity and closes the screen. Two more click
 * actions share the saved file through the share library to the WEIXIN or QQ platform.
 */
package z4

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.camera.module.home.ui.MainActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import java.io.File

/** The saved picture into the result header. */
class AlbumLoadCallback(private val activity: SavePictureResultActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        activity.binding.savePicHeader.imgResultPict.setImageBitmap(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}

/** "继续制作": back to the features on the home page. */
class ContinueMakeAction(private val activity: SavePictureResultActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        // Finishing removes the result screen, so going back from MainActivity does not return to
        // it.
        activity.finish()
    }
}

class ShareWechatAction(private val activity: SavePictureResultActivity) : (View) -> Unit {
    override fun invoke(view: View) = share(activity, SHARE_MEDIA.WEIXIN)
}

class ShareQqAction(private val activity: SavePictureResultActivity) : (View) -> Unit {
    override fun invoke(view: View) = share(activity, SHARE_MEDIA.QQ)
}

private fun share(activity: SavePictureResultActivity, platform: SHARE_MEDIA) {
    // Without a saved file path, sharing does nothing.
    val path = activity.filePath ?: return
    // The file is wrapped as a UMImage and sent straight to the chosen platform.
    ShareAction(activity).setPlatform(platform).withMedia(UMImage(activity, File(path))).share()
}
