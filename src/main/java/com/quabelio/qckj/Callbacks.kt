/*
 * Function objects that the main screen hands to its views and floats: each invoke either tells
 * the page through callJs or calls back into MainActivity. Each holds a MainActivity reference,
 * keeping that activity reachable for as long as the callback is held.
 */
package com.quabelio.qckj

import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.DeviceUtils
import com.common.ext.showToast
import com.yechaoa.materialdesign.widget.ProgressFloatView

/** A click on the red-envelope panel's title: tells the page. */
class RedEnvelopeTitleCallback(private val main: MainActivity) : () -> Unit {
    /**
     * The value is empty: the page runs onRedEnvelopeTitleClick("") and only learns of the click.
     */
    override fun invoke() = main.callJs("onRedEnvelopeTitleClick", "")
}

/** `switchRedEnvelope` with all its arguments: delay/refresh text to ms (3000/3200 where absent). */
class RedEnvelopeSwitchTask(
    private val delay: String?, private val refresh: String?, private val main: MainActivity,
    private val isShow: String?, private val params: String, private val url: String,
    private val isRmb: String?, private val notice: String?
) : () -> Unit {
    /**
     * Non-numeric text falls back as well: delay "abc" gives 3000, refresh "2500" gives 2500; a
     * null isShow reaches setShowRedEnvelope as the text "null".
     */
    override fun invoke() = main.setShowRedEnvelope(
        isShow.toString(), params, url, isRmb, notice, delay?.toIntOrNull() ?: 3000, refresh?.toIntOrNull() ?: 3200
    )
}

/** Answers the page with the device's ANDROID_ID. */
class AndroidIdTask(private val main: MainActivity) : () -> Unit {
    /**
     * ANDROID_ID goes to the page as a quoted JS string.
     */
    override fun invoke() = main.callJs("getAndroidIdCallback", DeviceUtils.getAndroidID())
}

/** Empties the app's cache (the web view's lies in it too) and tells the user. */
object ClearCacheTask : () -> Unit {
    override fun invoke() {
        // Both the internal and the external cache directory are emptied before the toast.
        CleanUtils.cleanInternalCache()
        CleanUtils.cleanExternalCache()
        "缓存已清理".showToast()
    }
}

/** A click on the progress float: once full, asks the page to open the red envelope. */
class ProgressFloatClick(private val view: ProgressFloatView, private val main: MainActivity) : () -> Unit {
    override fun invoke() {
        // A click before the progress completes does nothing.
        if (view.isProgressComplete()) main.showRedDialog()
    }
}

/** The progress float is full: the reward dialog comes after its delay. */
class ProgressComplete(private val main: MainActivity) : () -> Unit {
    /**
     * Shows nothing itself; runDelayedShowRewardDialog decides when the dialog comes.
     */
    override fun invoke() = main.runDelayedShowRewardDialog()
}

/** A click on the classroom float: tells the page. */
class KcFloatClick(private val main: MainActivity) : () -> Unit {
    /**
     * The page runs onKcFloatClick("").
     */
    override fun invoke() = main.callJs("onKcFloatClick", "")
}

/** A click on the customer-service float: tells the page. */
class KfFloatClick(private val main: MainActivity) : () -> Unit {
    /**
     * The page runs onKfFloatClick("").
     */
    override fun invoke() = main.callJs("onKfFloatClick", "")
}

/** A click on the clean-cache float: clears the cache. */
class CacheFloatClick(private val main: MainActivity) : () -> Unit {
    /**
     * main is not used; the cache clear does not depend on the activity.
     */
    override fun invoke() = ClearCacheTask()
}
