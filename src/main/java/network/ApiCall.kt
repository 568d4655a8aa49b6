package network

import java.io.IOException

/** A server call. subscribe() runs it on the calling thread; after schedule() it runs in the background and answers on the main thread. */
class ApiCall<T>(
    private val call: CallAdapter.DispatchingCall<BaseResponse<T>>,
    private val scheduled: Boolean = false,
) {

    fun schedule(): ApiCall<T> = ApiCall(call, true)

    fun subscribe(callback: ApiCallback<T>) {
        if (scheduled) {
            call.enqueue(callback)
            return
        }
        try {
            callback.onResponse(call, call.execute())
        } catch (e: IOException) {
            callback.onFailure(call, e)
        }
    }

    fun cancel() {
        call.cancel()
    }
}
