package network

import retrofit2.Call
import retrofit2.Response

/** Unwraps the envelope: onSuccess with its data, or onError with the server's or the transport's failure. */
abstract class ApiCallback<T> : ResultCallback<BaseResponse<T>> {

    abstract fun onSuccess(data: T?)

    abstract fun onError(code: Int, msg: String?)

    override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
        val body = response.body()
        if (body != null && body.code == BaseResponse.SUCCESS) {
            onSuccess(body.data)
        } else {
            onError(body?.code ?: response.code(), body?.msg ?: response.message())
        }
    }

    override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
        onError(-1, t.message)
    }
}
