/*
 * Listeners for the template and picture-repair screens. A network callback fills the template
 * banner. A touch listener swaps between the original and the result while the compare button is
 * held. An updater writes the fake progress percentage. ClipUpdateListener and
 * ClipAnimatorListener share one ClipDrawable: the first maps each animated x position to a clip
 * level, and the second resets the level to zero at each start, repeat and cancel, so every sweep
 * begins hidden.
 */
package listener

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.ClipDrawable
import android.view.MotionEvent
import android.view.View
import bean.TemplateBean
import com.qb.camera.databinding.ActivityEditPictureBinding
import com.qb.camera.databinding.ActivityLzpxfPictureBinding
import com.qb.camera.module.camera.ui.EditPictureActivity
import com.qb.camera.module.compose.ui.LzpxfPictureActivity
import com.qb.camera.module.compose.ui.TemplateCategoryActivity
import com.shuyu.lpxja.R
import network.ApiCallback
import toast.ToastUtils
import u4.ImageLoader

/** The templates fill the banner. */
class TemplateListCallback(private val activity: TemplateCategoryActivity) : ApiCallback<List<TemplateBean>>() {

    override fun onSuccess(data: List<TemplateBean>?) {
        // A null or empty list leaves both templates and the banner untouched.
        if (data.isNullOrEmpty()) return
        // Templates keeps every received list appended, while the banner is built from this answer
        // only.
        activity.templates.addAll(data)
        activity.binding.banner.setAdapter(TemplateCategoryActivity.Adapter(0)).create(data)
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** Reveals as much of the repaired picture as the sweep has crossed. */
class ClipUpdateListener(private val screenWidth: Float, private val clip: ClipDrawable, private val activity: Activity) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // ClipDrawable levels run from 0 to 10000. An x of 540 on a 1080 px screen gives level
        // 5000, half revealed.
        clip.level = ((animation.animatedValue as Float) / screenWidth * 10000).toInt()
    }
}

/** Every sweep starts from nothing revealed. */
class ClipAnimatorListener(private val activity: Activity, private val clip: ClipDrawable) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        clip.level = 0
    }

    override fun onAnimationRepeat(animation: Animator) {
        clip.level = 0
    }

    override fun onAnimationCancel(animation: Animator) {
        clip.level = 0
    }

    override fun onAnimationEnd(animation: Animator) {}
}

/** Holding the compare button shows the original picture; letting go shows the result again. */
class PreviewTouchListener(private val activity: Activity) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Each screen supplies its preview view, original source and current result. For any other
        // activity the event is left unconsumed.
        val (preview, original, result) = when (activity) {
            is LzpxfPictureActivity ->
                Triple((activity.binding as ActivityLzpxfPictureBinding).imgPreview, activity.compressPath, activity.previewBitmap)
            is EditPictureActivity ->
                Triple((activity.binding as ActivityEditPictureBinding).previewIv, activity.imageHistory.firstOrNull(), activity.previewBitmap)
            else -> return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> ImageLoader.with(activity).load(original).into(preview)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clearing first cancels a pending original load, so it cannot overwrite the
                // result bitmap set next.
                ImageLoader.with(activity).clear(preview)
                preview.setImageBitmap(result)
            }
        }
        // Returning true consumes ACTION_DOWN, so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true
    }
}

/** The fake progress of a generation, as a percentage text; kind 0 is the picture editor's. */
class ProgressUpdateListener(private val activity: EditPictureActivity, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animated value goes into the present_text format through its toString.
        activity.binding.loadProgressTv.text = activity.getString(R.string.present_text, animation.animatedValue.toString())
    }
}
