/*
 * Adapts the compression library's single-picture listener to ImageCompressCallback, passing along
 * start, success and error.
 */
package app.login

import com.zs.easy.imgcompress.listener.OnCompressSinglePicListener
import compress.ImageCompressCallback
import java.io.File

/** Tells the callback which source picture the compressed file belongs to. */
class CompressPicListener(private val sourcePath: String?, private val callback: ImageCompressCallback) :
    OnCompressSinglePicListener {

    override fun onStart() = callback.onStart()

    /**
     * A null source path reaches the callback as an empty string, the same as in onError.
     */
    override fun onSuccess(file: File) = callback.onSuccess(sourcePath ?: "", file.path)

    override fun onError(error: String) {
        DevLog.logError("compress $sourcePath: $error")
        callback.onError(sourcePath ?: "")
    }
}
