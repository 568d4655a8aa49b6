package compose

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import app.login.DialogClickListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qb.camera.databinding.ActivityComposePictureBinding
import com.qb.camera.module.camera.ui.EditPictureActivity
import com.qb.camera.module.compose.ui.ComposePictureActivity
import com.qb.camera.module.compose.ui.LzpxfPictureActivity
import com.qb.camera.module.compose.ui.LzpxfPictureActivity.Companion.saveAndShowResult
import com.qb.camera.module.home.ui.MainActivity
import entity.ComposeInfo
import network.ApiCallback
import toast.ToastUtils

/** "还未保存" dialog of the picture screens: 退出 leaves (home first when asked), 保存 saves the result. */
class ExitDialogListener(private val activity: Activity, private val goHome: Boolean) : DialogClickListener {

    override fun onCancel() {
        if (goHome) activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }

    override fun onConfirm() {
        when (activity) {
            is ComposePictureActivity -> ComposePictureActivity.saveComposedImage(activity)
            is LzpxfPictureActivity -> activity.saveAndShowResult()
            is EditPictureActivity -> EditPictureActivity.savePicture(activity)
        }
    }
}

/** The template's background and foreground; an answer that comes after the screen is gone is dropped. */
class SegmentCallback(private val activity: ComposePictureActivity) : ApiCallback<ComposeInfo>() {

    override fun onSuccess(data: ComposeInfo?) {
        if (data != null && !activity.isDestroyed) activity.showComposeImages(data)
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** The cut-out person arrives: it goes onto the compose area and the progress overlay closes. */
class SegmentImageTarget(private val activity: ComposePictureActivity) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val binding = activity.binding as ActivityComposePictureBinding
        binding.layoutCompose.addPiece(resource)
        binding.loadProgressBar.progress = 100
        binding.blurView.visibility = View.GONE
        binding.loadLl.visibility = View.GONE
        binding.imgCenterAddPerson.visibility = View.GONE
        activity.showHelp(true)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
