package fileutil

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriPathResolver {

    /** The file path the media store keeps for a content Uri, or null. */
    @Suppress("DEPRECATION")
    fun getPath(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        if (uri == null) return null
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)?.use {
            val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (column >= 0 && it.moveToFirst()) return it.getString(column)
        }
        return null
    }
}
