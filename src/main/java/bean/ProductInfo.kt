/*
 * A product the pay screens offer: ids, name, sell price, button text, attribution options and
 * accepted pay ways.
 */
package bean

import h5.Attribution
import h5.PayWay

data class ProductInfo(
    val productId: String,
    val productSkuId: String,
    val productName: String,
    val sellPrice: String,
    val btnDesc: String,
    val deviceAttribution: Boolean,
    val attributionList: ArrayList<Attribution>,
    val payWayList: ArrayList<PayWay>,
)
