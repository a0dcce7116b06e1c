/*
 * Shows reward content from a RewardDialogBean; showAd can refresh the text of a dialog already on
 * screen without showing it again.
 */
package com.quabelio.qckj.pop

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.quabelio.qckj.R
import com.quabelio.qckj.bean.RewardDialogBean

/** The reward dialog of showRewardRed: the bean's content, and a loading state (see showLoading). */
class RewardDialog(context: Context) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_reward)
    }

    /** Shows [bean]; [isShow]: already showing, then only the content changes. */
    fun showAd(bean: RewardDialogBean, isShow: Boolean) {
        findViewById<TextView>(R.id.tvContent).text = bean.content
        // The loading bar hides whenever content arrives.
        findViewById<View>(R.id.pbLoading).visibility = View.GONE
        if (!isShow) show()
    }

    fun isShow(): Boolean = isShowing
}
