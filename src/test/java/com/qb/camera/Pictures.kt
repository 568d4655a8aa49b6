/*
 * Test helpers that write real JPEG files, wrap them as LocalMedia and register a media store
 * content provider backed by a list of those files. The provider keeps its rows in a companion
 * list shared by every instance, so mediaStore replaces the rows for each test and insert appends
 * to them. A row's id is simply its index in that list, and the same index serves queries,
 * returned URIs and openFile.
 */
package com.qb.camera

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream

/** Real pictures for the photo flows (run them under GraphicsMode NATIVE) and a media store holding them. */
object Pictures {

    /** A JPEG: a grey person on a plain background, as the cut-out stand-in expects. */
    fun jpeg(name: String, color: Int = Color.rgb(240, 200, 160)): File {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        // The bitmap is 300 by 400 pixels filled with the colour. The dark rectangle spans x 100
        // to 200 and y 100 to 300, so a corner pixel such as (10, 10) keeps the background colour.
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        Canvas(bitmap).drawRect(100f, 100f, 200f, 300f, Paint().apply { this.color = Color.DKGRAY })
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    fun media(file: File) = LocalMedia().apply {
        path = file.path
        realPath = file.path
        compressPath = file.path
        fileName = file.name
        mimeType = "image/jpeg"
        // These sizes match the 300 by 400 bitmap that jpeg writes.
        width = 300
        height = 400
    }

    /** The device's media store: `count` pictures of this file, and pictures saved into it land in files. */
    fun mediaStore(file: File?, count: Int) {
        // Every row is the same file; with a null file the list can only be built when count is 0.
        MediaStoreProvider.rows = List(count) { file!! }.toMutableList()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }

    class MediaStoreProvider : ContentProvider() {
        companion object {
            var rows = mutableListOf<File>()
        }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, args: Bundle?, signal: CancellationSignal?): android.database.Cursor {
            // An id comes from an _id=? selection argument, else from an all-digit last path
            // segment, else -1, which means a page of rows.
            val byId = args?.takeIf { it.getString(ContentResolver.QUERY_ARG_SQL_SELECTION) == "_id=?" }
                ?.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)?.first()?.toInt()
            val single = byId ?: if (uri.pathSegments.last().all { it.isDigit() }) ContentUris.parseId(uri).toInt() else -1
            // the loader pages with "N offset M" in the SQL limit argument
            val paging = Regex("(\\d+) offset (\\d+)").find(args?.keySet()?.joinToString(" ") { "${args.get(it)}" } ?: "")
            // All bundle values are joined and searched. With 61 rows, "60 offset 60" gives limit
            // 60 and offset 60, so only id 60 comes back; without a match, every row is returned.
            val limit = paging?.groupValues?.get(1)?.toInt() ?: rows.size
            val offset = paging?.groupValues?.get(2)?.toInt() ?: 0
            val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
            val cursor = MatrixCursor(columns)
            // minOf keeps the last page inside the list, and an offset past the end gives an empty
            // page.
            val ids = if (single >= 0) listOf(single) else (offset until minOf(rows.size, offset + limit)).toList()
            for (id in ids) {
                val file = rows[id]
                // Unknown columns get null; date_added and date_modified equal the id, so sorting
                // by date follows row order.
                cursor.addRow(columns.map { column ->
                    when (column) {
                        "_id" -> id.toLong()
                        "_data" -> file.path
                        "mime_type" -> "image/jpeg"
                        "media_type" -> 1
                        "width" -> 300
                        "height" -> 400
                        "_size" -> file.length()
                        "bucket_id" -> 1L
                        "bucket_display_name" -> "Camera"
                        "_display_name" -> file.name
                        "duration", "orientation" -> 0
                        "date_added", "date_modified" -> id.toLong()
                        else -> null
                    }
                })
            }
            return cursor
        }

        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            query(uri, p, Bundle().apply {
                putString("sort", o)
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, s)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, a)
            }, null)

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The file is only named here. openFile with a write mode such as "w" creates it,
            // because that mode includes create and truncate.
            rows.add(File(context!!.filesDir, "saved_${rows.size}.jpg"))
            return ContentUris.withAppendedId(uri, rows.size - 1L)
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(rows[ContentUris.parseId(uri).toInt()], ParcelFileDescriptor.parseMode(mode))

        /**
         * update reports one row changed and delete reports none, and neither touches the rows.
         */
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 1

        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

        override fun getType(uri: Uri) = "image/jpeg"
    }
}
