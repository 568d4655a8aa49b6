/*
 * Fetches a feature's demo pictures for the given code and passes them to onLoaded.
 */
package presenter

import bean.DemoItem
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.base.BaseView
import network.ApiCallback
import network.ApiClient

class ChoosePicturePresenter : BasePresenter<BaseView>() {

    /** The sample pictures of a feature, tried without a picture of one's own. */
    fun loadDemos(code: String, onLoaded: (List<DemoItem>) -> Unit) {
        ApiClient.Holder.instance.service().demoList(code).schedule().subscribe(object : ApiCallback<List<DemoItem>>() {
            override fun onSuccess(data: List<DemoItem>?) {
                // onLoaded runs only with a non-empty list while a view is attached; errors and
                // empty answers are dropped silently.
                if (view != null && !data.isNullOrEmpty()) onLoaded(data)
            }

            override fun onError(code: Int, msg: String?) {}
        })
    }
}
