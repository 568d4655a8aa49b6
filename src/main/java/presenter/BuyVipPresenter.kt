/*
 * Loads the VIP product info, creates orders and refreshes the user, each as a background server
 * call answered on the main thread. Product and order requests show loading first and hide it on
 * success, handing the data to the view. User info loads without any loading state.
 */
package presenter

import bean.ProductInfo
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.home.model.bean.UserEntity
import contract.BuyVipView
import h5.OrderRequest
import h5.PayResult
import network.ApiCallback
import network.ApiClient
import toast.ToastUtils

class BuyVipPresenter : BasePresenter<BuyVipView>() {

    fun requestProductInfo() {
        view?.showLoading()
        ApiClient.Holder.instance.service().productInfo().schedule().subscribe(object : ApiCallback<ProductInfo>() {
            override fun onSuccess(data: ProductInfo?) {
                view?.hideLoading()
                view?.onProductInfoLoaded(data)
            }

            override fun onError(code: Int, msg: String?) {
                // Failure goes to onProductInfoFailed rather than showError, and the server's
                // message is not shown.
                view?.onProductInfoFailed()
            }
        })
    }

    fun generateProductOrder(request: OrderRequest) {
        view?.showLoading()
        ApiClient.Holder.instance.service().createOrder(request).schedule().subscribe(object : ApiCallback<PayResult>() {
            override fun onSuccess(data: PayResult?) {
                view?.hideLoading()
                // The PayResult may be null when the server sends no data; handleOrder receives it
                // as is.
                view?.handleOrder(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.showError()
                ToastUtils.show(msg)
            }
        })
    }

    fun requestUserInfo() {
        ApiClient.Holder.instance.service().userInfo().schedule().subscribe(object : ApiCallback<UserEntity>() {
            override fun onSuccess(data: UserEntity?) {
                view?.onUserInfoLoaded(data)
            }

            override fun onError(code: Int, msg: String?) {
                view?.showError()
                ToastUtils.show(msg)
            }
        })
    }
}
