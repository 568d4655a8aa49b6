/*
 * Reports when an image compression starts, its output path, or its failure.
 */
package compress

interface ImageCompressCallback {
    fun onStart()
    fun onSuccess(source: String, path: String?)
    fun onError(source: String)
}
