/*
 * Purchase screen callbacks: the product list, its failure, the order result, and the refreshed
 * user.
 */
package k5

import com.qb.camera.module.base.BaseView
import com.qb.camera.module.home.model.bean.UserEntity
import h5.PayResult
import h5.ProductList

interface ChoosePayView : BaseView {
    fun showProducts(data: ProductList?)
    fun showProductsError()
    fun onPayResult(result: PayResult?)
    fun onLoginSuccess(data: UserEntity?)
}
