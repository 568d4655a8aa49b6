/*
 * Drives the VIP purchase screen through ApiCallback requests: it loads the products, places an
 * order, and after payment fetches the user again. Each answer is passed to the attached
 * ChoosePayView. The view is read with ?., so when no view is attached the answer is dropped.
 */
package i5

import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.home.model.bean.UserEntity
import h5.OrderRequest
import h5.PayResult
import h5.ProductList
import k5.ChoosePayView
import network.ApiCallback
import network.ApiClient
import toast.ToastUtils

class ChoosePayPresenter : BasePresenter<ChoosePayView>() {

    /** The products on sale; "true" asks for the trial ones. */
    fun applyTrialStatus(trial: String) {
        view?.showLoading()
        // The trial flag is passed to productList as a string, unchanged.
        ApiClient.Holder.instance.service().productList(trial).schedule().subscribe(object : ApiCallback<ProductList>() {
            override fun onSuccess(data: ProductList?) {
                view?.hideLoading()
                view?.showProducts(data)
            }

            override fun onError(code: Int, msg: String?) {
                // Only the view's error callback runs on this path; no server message is toasted.
                view?.showProductsError()
            }
        })
    }

    fun requestOrder(request: OrderRequest) {
        view?.showLoading()
        // Success hands the raw PayResult to the view, which then starts the payment itself.
        ApiClient.Holder.instance.service().createOrder(request).schedule().subscribe(object : ApiCallback<PayResult>() {
            override fun onSuccess(data: PayResult?) {
                view?.hideLoading()
                view?.onPayResult(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.hideLoading()
                // Order failures do three things: hide loading, notify the view, and toast the
                // server message.
                view?.showError()
                ToastUtils.show(msg)
            }
        })
    }

    /** After a payment: the user as the server now knows it. */
    fun paySuccessApply() {
        // This refresh shows no loading indicator, so nothing needs hiding afterwards.
        ApiClient.Holder.instance.service().userInfo().schedule().subscribe(object : ApiCallback<UserEntity>() {
            override fun onSuccess(data: UserEntity?) {
                view?.onLoginSuccess(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.showError()
                ToastUtils.show(msg)
            }
        })
    }
}
