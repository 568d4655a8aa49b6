/*
 * Holds one Retrofit ApiService and rebuilds it whenever the configured base URL changes, so each
 * service() call returns a service aimed at the current server. Each request it sends carries the
 * current token and device id headers. Calls returning ApiCall or Call go through CallAdapter, and
 * bodies are converted with the app's Gson.
 */
package network

import app.login.GsonUtils
import app.util.AppUtils
import com.qb.report.DeviceConfigure
import net.rallazo.ConverterFactory
import device.identifier.IdentifierHelper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import state.AppState

class ApiClient private constructor() {

    private var baseUrl: String? = null
    private var service: ApiService? = null

    /** The service for the current server setting (AppUtils.baseUrl). */
    @Synchronized
    fun service(): ApiService {
        val url = AppUtils.baseUrl()
        // The service is built on first use and rebuilt on any URL change; @Synchronized keeps two
        // threads from building it twice or reading a half-updated service and URL pair.
        if (service == null || baseUrl != url) {
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = AppState.userEntity?.token ?: ""
                    val request = chain.request().newBuilder().header("token", token).header("qid", DeviceConfigure.getQID())
                    chain.proceed(request.build())
                }
                .addInterceptor(HttpLoggingInterceptor(IdentifierHelper.INSTANCE).setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build()
            service = Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(CallAdapter())
                .addConverterFactory(ConverterFactory(GsonUtils.gson))
                .build()
                .create(ApiService::class.java)
            baseUrl = url
        }
        return service!!
    }

    object Holder {
        /**
         * Created once, when Holder is first touched.
         */
        val instance = ApiClient()
    }
}
