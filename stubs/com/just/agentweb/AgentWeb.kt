// Stands in for AgentWeb (com.just.agentweb, not served here): a WebView put into a parent view, with
// the calls BaseWebActivity makes (create, go, callJs, addJavaObject, back).
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

class AgentWeb private constructor(private val webView: WebView) {
    val jsAccessEntrace = JsAccessEntrace(webView)
    val jsInterfaceHolder = JsInterfaceHolder(webView)

    fun go(url: String): AgentWeb = apply { webView.loadUrl(url) }

    /** Goes back in the page when it can; false when there is nothing to go back to. */
    fun back(): Boolean = webView.canGoBack().also { if (it) webView.goBack() }

    class JsAccessEntrace(private val webView: WebView) {
        fun callJs(script: String) = webView.evaluateJavascript(script, null)
    }

    class JsInterfaceHolder(private val webView: WebView) {
        @SuppressLint("JavascriptInterface")
        fun addJavaObject(name: String, obj: Any) = apply { webView.addJavascriptInterface(obj, name) }
    }

    class Builder(private val activity: Activity) {
        private lateinit var parent: ViewGroup
        private lateinit var params: ViewGroup.LayoutParams

        fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.params = params
        }

        @SuppressLint("SetJavaScriptEnabled")
        fun createAgentWeb(): AgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = WebViewClient()
            parent.addView(webView, params)
            return AgentWeb(webView)
        }
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)
    }
}
