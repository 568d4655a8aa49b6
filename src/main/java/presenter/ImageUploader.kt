/*
 * Compresses a local picture, then uploads the result as a multipart JPEG and forwards the upload
 * outcome to the callback. cancel sets a flag that the compression callbacks check, and cancels
 * the upload call if one has started. Cancelling during compression therefore skips the upload,
 * and cancelling later cancels the request.
 */
package presenter

import android.content.Context
import app.login.CompressPicListener
import com.zs.easy.imgcompress.EasyImgCompress
import compress.ImageCompressCallback
import d0.AppDataStore
import network.ApiCall
import network.ApiCallback
import network.ApiClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** A picture on its way to the server: compressed first, then uploaded; the callback gets its URL. */
class ImageUploader(private val callback: ApiCallback<String>) {

    var call: ApiCall<String>? = null
    private var cancelled = false

    fun start(context: Context, fileName: String, path: String) {
        val maxSize = AppDataStore.maxCompressSize
        // A stored maxCompressSize of 0 falls back to 1024; pictures are also capped at 2000
        // pixels.
        EasyImgCompress.withSinglePic(context, path)
            .maxPx(2000)
            .maxSize(if (maxSize == 0) 1024 else maxSize)
            .enableLog(true)
            .setOnCompressSinglePicListener(CompressPicListener(path, object : ImageCompressCallback {
                override fun onStart() {}

                override fun onSuccess(source: String, path: String?) {
                    if (cancelled) return
                    // If compression reports no output path, the source file is uploaded
                    // unchanged.
                    val file = File(path ?: source)
                    val part = MultipartBody.Part.createFormData("file", fileName, file.asRequestBody("image/jpeg".toMediaType()))
                    call = ApiClient.Holder.instance.service().upload(part).schedule().also { it.subscribe(callback) }
                }

                override fun onError(source: String) {
                    // A compression failure reaches the callback as code -1, the same code
                    // ApiCallback uses for transport failures.
                    if (!cancelled) callback.onError(-1, "图片压缩失败")
                }
            }))
            .start()
    }

    fun cancel() {
        cancelled = true
        call?.cancel()
    }
}
