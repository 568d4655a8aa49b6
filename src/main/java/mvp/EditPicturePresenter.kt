package mvp

import android.app.Activity
import androidx.collection.ArrayMap
import app.login.GsonUtils
import bean.FeatureConfig
import com.qb.camera.module.base.BasePresenter
import config.ConfigCheckResult
import contract.EditPictureView
import d0.AppDataStore
import network.ApiCallback
import network.ApiClient
import presenter.ImageUploader
import result.ImageResult

class EditPicturePresenter : BasePresenter<EditPictureView>() {

    val model = EditPictureModel()

    /** The picture's upload, cancelled when the screen closes. */
    var uploadTask: ImageUploader? = null

    /** The feature tree from the server, kept as CAMERA_CONFIG_KEY for the next time. */
    fun config() {
        ApiClient.Holder.instance.service().config("cameraConfig").schedule().subscribe(object : ApiCallback<FeatureConfig>() {
            override fun onSuccess(data: FeatureConfig?) {
                if (data != null) AppDataStore.put("CAMERA_CONFIG_KEY", GsonUtils.toJson(data))
                view?.hideLoading()
                view?.onConfigLoaded(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.showError()
            }
        })
    }

    /** Uploads the picture; its URL is what the features are applied to. */
    fun generate(activity: Activity, fileName: String, path: String) {
        view?.showProgressDialog()
        uploadTask = ImageUploader(object : ApiCallback<String>() {
            override fun onSuccess(data: String?) {
                view?.hideProgressDialog()
                view?.onImageUrlReceived(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.hideProgressDialog()
                view?.showToast(msg)
            }
        }).also { it.start(activity, fileName, path) }
    }
}

class EditPictureModel {

    /** Applies the feature {code} to the picture {imageUrl}. */
    fun usage(params: ArrayMap<String, Any>, callback: UsageCallback) {
        ApiClient.Holder.instance.service().usage(params).schedule().subscribe(callback)
    }

    /** Spends one free use of the feature. */
    fun counter(code: String, callback: CounterCallback) {
        ApiClient.Holder.instance.service().counter(code).schedule().subscribe(callback)
    }
}

/** The generated picture, or the reason there is none. */
class UsageCallback(private val presenter: EditPicturePresenter) : ApiCallback<ImageResult>() {

    override fun onSuccess(data: ImageResult?) {
        val view = presenter.view ?: return
        if (data?.imageUrl.isNullOrEmpty()) {
            view.onGenerateFinished()
            view.showToast(data?.errorCode)
        } else {
            view.onImageGenerated(data)
        }
    }

    override fun onError(code: Int, msg: String?) {
        presenter.view?.onGenerateFinished()
        presenter.view?.showToast(msg)
    }
}

class CounterCallback(private val presenter: EditPicturePresenter) : ApiCallback<Any>() {
    override fun onSuccess(data: Any?) {}

    override fun onError(code: Int, msg: String?) {}
}

/** The server's config version, for comparing with the cached config. */
class ConfigCallback(private val presenter: EditPicturePresenter) {

    fun onChecked(result: ConfigCheckResult?) {
        presenter.view?.onConfigChecked(result)
    }

    fun onFailed() {
        presenter.view?.showError()
    }
}
