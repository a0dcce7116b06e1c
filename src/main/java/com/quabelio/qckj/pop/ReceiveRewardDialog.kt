/*
 * A reward dialog whose button and close button both close it and report which one was tapped to
 * the callback set through setOnClickItem.
 */
package com.quabelio.qckj.pop

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.quabelio.qckj.R

/** The reward of redpop(content, isVisible, isCloseBtnVisible); clicks give 1 for the button, 0 for close. */
class ReceiveRewardDialog(context: Context) : Dialog(context) {

    private var onClickItem: ((Int) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_receive_reward)
        findViewById<View>(R.id.btnOk).setOnClickListener { click(1) }
        findViewById<View>(R.id.btnClose).setOnClickListener { click(0) }
    }

    private fun click(item: Int) {
        // The dialog is dismissed before the callback runs; a back-key close does not go through
        // click, so it reports nothing.
        dismiss()
        onClickItem?.invoke(item)
    }

    fun setOnClickItem(callback: (Int) -> Unit) {
        onClickItem = callback
    }

    /** [isVisible] / [isCloseBtnVisible] "1" shows the button / the close button. */
    fun initData(content: String, isVisible: String, isCloseBtnVisible: String) {
        findViewById<TextView>(R.id.tvContent).text = content
        // Any value other than exactly "1", such as "0" or "true", hides the view.
        findViewById<View>(R.id.btnOk).visibility = if (isVisible == "1") View.VISIBLE else View.GONE
        findViewById<View>(R.id.btnClose).visibility = if (isCloseBtnVisible == "1") View.VISIBLE else View.GONE
    }
}
