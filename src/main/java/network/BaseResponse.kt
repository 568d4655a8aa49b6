package network

/** The envelope of every server answer; code SUCCESS means data holds the result. */
class BaseResponse<T>(val code: Int, val msg: String?, val data: T?) {
    companion object {
        const val SUCCESS = 200
    }
}
