package com.tencent.smtt.sdk;

/**
 * Part of the X5 stand-in (see WebView): the system android.webkit.WebViewClient does the work.
 */
public class WebViewClient extends android.webkit.WebViewClient {
}
