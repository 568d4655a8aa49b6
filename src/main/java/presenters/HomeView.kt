/*
 * Sends the feedback form as the request body and shows loading until the server answers; success
 * hides the loading and tells the view, and failure shows the error state.
 */
package presenters

import androidx.collection.ArrayMap
import com.qb.camera.module.base.BasePresenter
import contracts.FeedbackView
import network.ApiCallback
import network.ApiClient

/** The feedback screen's presenter. */
class HomeView : BasePresenter<FeedbackView>() {

    fun submitFeedback(params: ArrayMap<String, Any>) {
        view?.showLoading()
        ApiClient.Holder.instance.service().feedback(params).schedule().subscribe(object : ApiCallback<Any>() {
            override fun onSuccess(data: Any?) {
                view?.hideLoading()
                view?.onSubmitSuccess()
            }

            override fun onError(code: Int, msg: String?) {
                view?.showError()
            }
        })
    }
}
