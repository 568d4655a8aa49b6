/*
 * Holds an image URL or an error code, and either may be null.
 */
package result

data class ImageResult(val imageUrl: String?, val errorCode: String?)
