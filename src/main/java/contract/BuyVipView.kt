/*
 * Callbacks a VIP purchase screen gets: product details, the order's payment result, and the user
 * as refreshed afterwards.
 */
package contract

import bean.ProductInfo
import com.qb.camera.module.base.BaseView
import com.qb.camera.module.home.model.bean.UserEntity
import h5.PayResult

interface BuyVipView : BaseView {
    fun onProductInfoLoaded(product: ProductInfo?)
    fun onProductInfoFailed()
    fun handleOrder(orderResult: PayResult?)
    fun onUserInfoLoaded(userInfo: UserEntity?)
}
