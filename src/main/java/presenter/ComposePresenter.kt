/*
 * Uploads the picture through ImageUploader and passes its URL to onImageReady, then submits the
 * feature request and hands the ImageResult to the view. Upload and feature failures both end in
 * onSegmentFailed plus a toast of the message.
 */
package presenter

import android.app.Activity
import com.qb.camera.module.base.BasePresenter
import contract.HairPaintView
import network.ApiCallback
import network.ApiClient
import result.ImageResult

/** Person cut-out and old-photo repair: upload the picture, then have the server work on it. */
class ComposePresenter : BasePresenter<HairPaintView>() {

    /**
     * fileName becomes the multipart file name; path is the local picture, which is compressed
     * before upload.
     */
    fun uploadImage(activity: Activity, fileName: String, path: String) {
        view?.startLoadingAnimation()
        ImageUploader(object : ApiCallback<String>() {
            override fun onSuccess(data: String?) {
                view?.onImageReady(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.onSegmentFailed()
                view?.showToast(msg)
            }
        }).start(activity, fileName, path)
    }

    /** params: imageUrl and the feature code. */
    fun submitImage(params: Map<String, Any>) {
        // Uses the same feature/usage endpoint as EditPictureModel.usage, but with a plain Map
        // body.
        ApiClient.Holder.instance.service().usage(params).schedule().subscribe(object : ApiCallback<ImageResult>() {
            override fun onSuccess(data: ImageResult?) {
                view?.onImageResult(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.onSegmentFailed()
                view?.showToast(msg)
            }
        })
    }

    /** One free use of the feature is spent. */
    fun reduceCount(code: String) {
        // Both results are ignored, so a failed count leaves the view unaware.
        ApiClient.Holder.instance.service().counter(code).schedule().subscribe(object : ApiCallback<Any>() {
            override fun onSuccess(data: Any?) {}

            override fun onError(code: Int, msg: String?) {}
        })
    }
}
