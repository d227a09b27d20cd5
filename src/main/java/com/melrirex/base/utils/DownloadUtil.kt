/*
 * Streams one URL to a cache file on a new thread per call, telling the listener of the start,
 * each chunk written, the finished path, or an error.
 */
package com.melrirex.base.utils

import com.melrirex.base.base.BaseApp
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

object DownloadUtil {
    private val client = OkHttpClient()

    /**
     * Downloads on a thread of its own into the app's external cache folder, named after the last
     * segment of the URL.
     */
    fun downloadFile(url: String?, listener: DownloadListener) {
        Thread {
            try {
                listener.onDownloadStart()
                // A null URL becomes an empty one, which the request builder rejects, so it ends
                // in onError.
                val request = Request.Builder().url(url ?: "").build()
                client.newCall(request).execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        listener.onError("下载失败：${response.code()}")
                        // Leaves without onFinish, and no file is made.
                        return@use
                    }
                    val dir = BaseApp.appContext.externalCacheDir ?: BaseApp.appContext.cacheDir
                    val file = File(dir, url!!.substringAfterLast('/').substringBefore('?').ifEmpty { "download.apk" })
                    // OkHttp gives -1 when the length is unknown, and that value goes to
                    // onProgress as the total.
                    val total = body.contentLength()
                    var current = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                current += read
                                listener.onProgress(current, total)
                            }
                        }
                    }
                    listener.onFinish(file.absolutePath)
                }
            } catch (e: Exception) {
                listener.onError(e.message ?: "下载失败")
            }
        }.start()
    }
}
