// Stands in for the reward, banner and native ad SDK: no network, each ad is a plain placeholder view that
// answers the callbacks the app listens for.
package vendor.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

interface AdListener {
    fun onAdShow()
    fun onAdClose()
}

interface RewardAdListener {
    fun onReward()
    fun onAdClose()
}

class RewardAdSdk {
    /** The placeholder ad needs no loading ahead. */
    fun preLoad(context: Context, posId: String, userId: String?, options: String?) = Unit

    /** Shows the reward ad of [posId]; closing it rewards, then closes. */
    fun show(activity: Activity, posId: String, userId: String?, options: String?, listener: RewardAdListener) {
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(placeholder(activity, "Reward AD") { dismiss() })
            setOnDismissListener {
                listener.onReward()
                listener.onAdClose()
            }
        }.show()
    }
}

class BannerAdSdk {
    fun loadAd(context: Context, posId: String, container: ViewGroup, height: Int, listener: AdListener) =
        showIn(context, container, height, "Banner AD", listener)
}

class NativeAdSdk {
    fun loadAd(context: Context, posId: String, container: ViewGroup, height: Int, listener: AdListener) =
        showIn(context, container, height, "Native AD", listener)
}

private fun showIn(context: Context, container: ViewGroup, height: Int, label: String, listener: AdListener) {
    container.removeAllViews()
    container.addView(placeholder(context, label) { listener.onAdClose() }, ViewGroup.LayoutParams(-1, height))
    listener.onAdShow()
}

private fun placeholder(context: Context, label: String, close: () -> Unit) = FrameLayout(context).apply {
    setBackgroundColor(Color.LTGRAY)
    addView(TextView(context).apply { text = label; gravity = Gravity.CENTER }, FrameLayout.LayoutParams(-1, -1))
    addView(TextView(context).apply { text = "Close"; setOnClickListener { close() } },
        FrameLayout.LayoutParams(-2, -2, Gravity.END))
}
