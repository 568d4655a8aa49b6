package contract

import com.qb.camera.module.base.BaseView
import result.ImageResult

/** Picture-making screens; each overrides only the callbacks it shows. */
interface HairPaintView : BaseView {
    fun onEmpty() {}
    fun openLoadingDialog() {}
    fun dismissLoading() {}
    fun showToast(msg: String?) {}
    fun startLoadingAnimation() {}

    /** The picture is uploaded; path is its URL. */
    fun onImageReady(path: String?) {}
    fun onImageResult(result: ImageResult?) {}
    fun onSegmentFailed() {}
    fun onListResult(list: MutableList<String>?) {}
    fun onStarted() {}
    fun onFinished() {}
    fun onCanceled() {}
    fun onFailed(msg: String?) {}
    fun onUpdated() {}
    fun onCleared() {}
}
