package com.melrirex.base.utils

import android.app.Activity
import android.webkit.WebSettings
import com.tencent.smtt.sdk.WebView

object WebSettingUtils {
    /**
     * The settings every page of the app needs: script, storage, zoom to fit, and mixed content.
     */
    fun setWebSettingCommon(activity: Activity, webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            setSupportZoom(false)
        }
    }
}
