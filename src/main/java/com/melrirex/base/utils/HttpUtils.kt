package com.melrirex.base.utils

import okhttp3.OkHttpClient
import okhttp3.Request

object HttpUtils {
    private val client = OkHttpClient()

    /**
     * A blocking GET: the reply body as text, "" when there is none.
     */
    fun get(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { it.body()?.string() ?: "" }
}
