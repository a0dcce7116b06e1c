/*
 * Ad and Alipay callbacks for the main screen: ad listeners show and clear a container, the Alipay
 * tasks send the SDK's result to the page. answerPage lets code holding only a Context answer the
 * page; a context that is not a BaseWebActivity ignores it.
 */
package com.quabelio.qckj

import android.content.Context
import android.view.View
import android.view.ViewGroup
import org.json.JSONObject
import vendor.ads.AdListener
import vendor.alipay.AliPay

/** Answers the page of [this] activity. */
fun Context.answerPage(method: String, value: String) {
    (this as? BaseWebActivity<*>)?.callJs(method, value)
}

/** An ad in [container]: shown, the container shows; closed, it empties and hides. */
open class AdContainerCallback(private val container: ViewGroup) : AdListener {
    override fun onAdShow() {
        container.visibility = View.VISIBLE
    }

    override fun onAdClose() {
        // Views are removed before hiding, so a closed ad leaves nothing in the slot.
        container.removeAllViews()
        container.visibility = View.GONE
    }
}

/** The native ad in the banner slot `flAd`. */
class NativeAdCallback(main: MainActivity) : AdContainerCallback(main.binding.flAd)

/** The banner ad in `flAd`. */
class BannerAdCallback(main: MainActivity) : AdContainerCallback(main.binding.flAd)

/** `aliPay info`: pays through Alipay; the page gets `aliPayCallback(result)`. */
class AliPayTask(private val main: MainActivity, private val info: String) : () -> Unit {
    /**
     * The result is rewrapped by JSONObject and sent as one quoted string, which the page parses
     * itself.
     */
    override fun invoke() = main.callJs("aliPayCallback", JSONObject(AliPay.pay(main, info)).toString())
}

/** `aliLogin info`: signs in through Alipay; the page gets `aliLoginCallback(result)`. */
class AliLoginTask(private val main: MainActivity, private val info: String) : () -> Unit {
    /**
     * Same shape as AliPayTask, answering aliLoginCallback.
     */
    override fun invoke() = main.callJs("aliLoginCallback", JSONObject(AliPay.auth(main, info)).toString())
}
