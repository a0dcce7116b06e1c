/*
 * A bare WebView screen with JavaScript on; the plain WebViewClient keeps link navigation inside
 * this WebView. A missing url extra loads the text "null".
 */
package com.quabelio.qckj

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows the page given as the intent's "url" extra. */
class JhlActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url").toString())
    }
}
