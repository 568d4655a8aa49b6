package h5

data class PayWay(val id: String, val name: String)

data class OrderParams(val productId: String, val count: Int = 1, val productSkuId: String)

data class OrderRequest(val params: OrderParams, val payType: String)

data class PayResult(val payData: PayData)

/** payWayCode is "alipay" or "wepay"; payData is the order string handed to that payer. */
data class PayData(val needPay: Boolean, val payWayCode: String, val payData: Any?)

data class Attribution(val attributionKey: String, val attributionValue: String)

data class PeriodOrderIntroduce(val steps: List<String>?)

data class ChoosePayItem(
    val productId: String,
    val productSkuId: String,
    val productName: String,
    val sellPrice: String,
    val scribePrice: String,
    val tag: String?,
    val isSubscribe: Boolean,
    val periodOrderIntroduce: PeriodOrderIntroduce,
    val attributionList: ArrayList<Attribution>?,
    val payWayList: ArrayList<PayWay>,
)

data class ProductList(val list: List<ChoosePayItem>, val deviceAttribution: Boolean)

/** An order of the signed-in user (or of this device). */
data class OrderItem(
    val orderId: String,
    val productName: String,
    val price: String,
    val createTime: String,
    val paid: Boolean,
    val subscribe: Boolean,
)
