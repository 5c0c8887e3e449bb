package com.example.lhf.master.work.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.support.v4.content.ContextCompat
import java.io.File
import java.io.FileOutputStream

/**
 * Image helpers: rounded backgrounds and picked or taken pictures as files.
 */
class ImageUtils {

    /**
     * A rounded rectangle filled with the colour resource colorRes; radius is in pixels.
     */
    fun makeImageFillet(context: Context, colorRes: Int, radius: Float): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(ContextCompat.getColor(context, colorRes))
        drawable.cornerRadius = radius
        return drawable
    }

    /**
     * The file behind a file:// or content:// Uri. A content Uri whose media row names a readable
     * file gives that file; otherwise its bytes are copied into a file in the cache folder. Null
     * when the Uri cannot be read.
     */
    fun getFileByUri(uri: Uri, context: Context): File? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path?.let { File(it) }
        }
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
            return null
        }
        val resolver = context.contentResolver
        var dataPath: String? = null
        var displayName: String? = null
        try {
            resolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (dataIndex >= 0) dataPath = cursor.getString(dataIndex)
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex >= 0) displayName = cursor.getString(nameIndex)
                }
            }
        } catch (e: Exception) {
            // Some providers answer no query; the stream below still works.
        }
        val path = dataPath
        if (path != null) {
            val file = File(path)
            if (file.isFile && file.canRead() && file.length() > 0) {
                return file
            }
        }
        val name = (displayName ?: uri.lastPathSegment ?: "image").replace('/', '_')
        val target = File(context.cacheDir, "upload_" + System.currentTimeMillis() + "_" + if (name.contains('.')) name else "$name.jpg")
        return try {
            val input = resolver.openInputStream(uri) ?: return null
            input.use { inp -> FileOutputStream(target).use { out -> inp.copyTo(out) } }
            target
        } catch (e: Exception) {
            target.delete()
            null
        }
    }
}
