/*
 * Callbacks for the notice, cold-coin and reward dialogs, each routing a dialog event back into
 * MainActivity or to the page.
 */
package com.quabelio.qckj

import com.common.utils.SPUtils
import com.quabelio.qckj.bean.RedEnvelopeReceive
import org.greenrobot.eventbus.EventBus

/** A click on the notice: the page opens its red envelope. */
class NoticeItemClick(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.showRedDialog()
}

/** The reward of redpop(content) closed: tells the page, as the close of the three-argument redpop does. */
class RedpopCloseCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.callJs("redpopcallback", "")
}

/** The red envelope opened: the reward goes on with its ad, as the floating red envelope does. */
class ColdCoinOpenCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // Order: the loading dialog shows and the progress restarts, then RedEnvelopeReceive is
        // posted, then the direct reward ad plays and answers showadRewardCallback.
        activity.showRewardLoading()
        activity.restartRewardProgress()
        EventBus.getDefault().post(RedEnvelopeReceive())
        // The user id comes from preferences and is empty when nobody has signed in.
        activity.showAdRewardDirect(SPUtils.getString("KEY_USER_ID"), "")
    }
}

/** No reward left, closed: the reward progress runs on and the delayed reward dialog is set again. */
class RewardNoneCloseCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.resumeRewardProgress()
        activity.resetDelayRewardDialog()
    }
}
