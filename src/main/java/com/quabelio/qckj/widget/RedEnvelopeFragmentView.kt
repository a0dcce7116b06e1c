/*
 * A vertical panel of title, notice and a JavaScript-enabled WebView, with a reload timer: setData
 * loads the page and arms the timer, onShow re-arms it and onHide cancels it.
 */
package com.quabelio.qckj.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The red-envelope panel: its title, its notice and the page at `url` with `params`.
 * While shown, the page is reloaded after `delay` ms, then every `refresh` ms.
 */
class RedEnvelopeFragmentView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val tvTitle = TextView(context)
    private val tvNotice = TextView(context)
    private val webView = WebView(context)
    private var pageUrl = ""
    private var delay = 0L
    private var refresh = 0L

    private val refreshTask = object : Runnable {
        override fun run() {
            // The chain stops itself once the panel is off screen; only onShow or setData starts
            // it again.
            if (!isShown) return
            webView.reload()
            postDelayed(this, refresh)
        }
    }

    init {
        orientation = VERTICAL
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        addView(tvTitle)
        addView(tvNotice)
        addView(webView, LayoutParams(-1, -1))
    }

    fun setData(params: String, url: String, isRmb: String, notice: String, delay: Int, refresh: Int) {
        // Example: url page with params a=1 gives page?a=1, and page?x=2 with a=1 gives
        // page?x=2&a=1; an empty url or empty params leaves url unchanged.
        pageUrl = if (url.isEmpty() || params.isEmpty()) url else url + (if ('?' in url) "&" else "?") + params
        this.delay = delay.toLong()
        this.refresh = refresh.toLong()
        updateNotice(notice)
        // An empty url loads nothing, but the reload timer is still armed.
        if (pageUrl.isNotEmpty()) webView.loadUrl(pageUrl)
        onShow()
    }

    fun updateNotice(notice: String) {
        tvNotice.text = notice
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setClickTitleCallback(cb: () -> Unit) = tvTitle.setOnClickListener { cb() }

    fun onShow() {
        // Removing first keeps a single pending reload, however often onShow runs.
        removeCallbacks(refreshTask)
        postDelayed(refreshTask, delay)
    }

    fun onHide() = removeCallbacks(refreshTask)
}
