/*
 * Declares the app's server endpoints for Retrofit, each path resolved against the base URL that
 * ApiClient sets. Methods returning ApiCall have their JSON read as a BaseResponse around the
 * declared type and unwrapped by ApiCallback. logout returns a plain Call, whose envelope the
 * caller must check itself. Query parameters go into the URL, and Body parameters are written as
 * JSON by the converter factory.
 */
package network

import bean.DemoItem
import bean.FeatureConfig
import bean.ProductInfo
import bean.TemplateBean
import bean.UpdateInfo
import com.qb.camera.module.home.model.bean.UserEntity
import config.ConfigCheckResult
import entity.ComposeInfo
import h5.HomeConfig
import h5.OrderItem
import h5.OrderRequest
import h5.PayResult
import h5.ProductList
import okhttp3.MultipartBody
import result.ImageResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import state.AppConfig
import sticker.StickerCategory

/** Every call the app makes to its server (see stubs/java/backend for the stand-in that answers them). */
interface ApiService {

    @POST("user/login")
    fun login(@Body params: Map<String, @JvmSuppressWildcards Any>): ApiCall<UserEntity>

    @POST("user/logout")
    fun logout(): Call<BaseResponse<Any>>

    @POST("user/cancel")
    fun cancelAccount(): ApiCall<Any>

    @GET("user/info")
    fun userInfo(): ApiCall<UserEntity>

    @GET("config/app")
    fun appConfig(): ApiCall<AppConfig>

    @GET("config/common")
    fun commonConfig(): ApiCall<HomeConfig>

    /**
     * Answers only the server's config version for key; config below fetches the feature tree
     * itself, as EditPicturePresenter does with cameraConfig.
     */
    @GET("config/check")
    fun configCheck(@Query("key") key: String): ApiCall<ConfigCheckResult>

    @GET("config/get")
    fun config(@Query("key") key: String): ApiCall<FeatureConfig>

    @GET("app/update")
    fun checkUpdate(@Query("version") version: String): ApiCall<UpdateInfo>

    @POST("feedback")
    fun feedback(@Body params: Map<String, @JvmSuppressWildcards Any>): ApiCall<Any>

    /**
     * Paged: page and size go into the query string alongside type, for example
     * type=x&page=2&size=20.
     */
    @GET("template/list")
    fun templateList(@Query("type") type: String, @Query("page") page: Int, @Query("size") size: Int): ApiCall<List<TemplateBean>>

    @GET("template/info")
    fun getTemplateInfo(@Query("templateId") templateId: String, @Query("categoryId") categoryId: String): ApiCall<ComposeInfo>

    @GET("template/demos")
    fun demoList(@Query("code") code: String): ApiCall<List<DemoItem>>

    /** Stores a picture; answers its URL. */
    @Multipart
    @POST("file/upload")
    fun upload(@Part file: MultipartBody.Part): ApiCall<String>

    /** Applies the feature {code} to the uploaded picture {imageUrl}. */
    @POST("feature/usage")
    fun usage(@Body params: Map<String, @JvmSuppressWildcards Any>): ApiCall<ImageResult>

    /** Counts one use of a feature against the user's free uses. */
    @POST("feature/counter")
    fun counter(@Query("code") code: String): ApiCall<Any>

    @GET("effect/stickers")
    fun stickers(): ApiCall<List<StickerCategory>>

    /**
     * trial is sent as text in the query, not as a boolean.
     */
    @GET("product/list")
    fun productList(@Query("trial") trial: String): ApiCall<ProductList>

    @GET("product/info")
    fun productInfo(): ApiCall<ProductInfo>

    /**
     * The OrderRequest is written as the JSON body; the PayResult is handed to
     * BuyVipView.handleOrder.
     */
    @POST("order/create")
    fun createOrder(@Body request: OrderRequest): ApiCall<PayResult>

    @GET("order/list")
    fun orderList(): ApiCall<List<OrderItem>>
}
