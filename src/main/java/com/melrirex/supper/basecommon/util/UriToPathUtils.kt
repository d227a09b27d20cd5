package com.melrirex.supper.basecommon.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object UriToPathUtils {
    /**
     * The file path behind a picked image: a file URI's own path, the media store's path of a
     * content URI, or else a copy of the content in the cache folder.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                val column = it.getColumnIndex(MediaStore.Images.Media.DATA)
                if (column >= 0 && it.moveToFirst() && !it.getString(column).isNullOrEmpty()) return it.getString(column)
            }
        } catch (e: Exception) {
            // Not a media store URI: the content is copied below.
        }
        return try {
            val file = File(context.cacheDir, "picked_" + System.currentTimeMillis())
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                ?: return null
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
