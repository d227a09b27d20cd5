package com.melrirex.base.utils

/**
 * Reports of DownloadUtil, called on its download thread.
 */
interface DownloadListener {
    fun onDownloadStart()
    fun onProgress(currentLength: Long, totalLength: Long)
    fun onFinish(localPath: String)
    fun onError(msg: String)
}
