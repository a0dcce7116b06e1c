/*
 * One dialog is reused for all three envelope states: each show method sets which of the text and
 * the open button is visible, then shows the dialog. The callbacks are set beforehand and are read
 * on each tap.
 */
package com.quabelio.qckj.pop

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.quabelio.qckj.R

/**
 * The red envelope in three states: closed with its open button ([showOpen]), the reward ([showReward])
 * and no more rewards ([showOver]). The open button hides it and hands on; closing calls the close callback.
 */
class ReceiveColdCoinDialog(context: Context) : Dialog(context) {

    private var onClickOpen: (() -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null
    private val tvContent: TextView
    private val btnOpen: View

    init {
        setContentView(R.layout.dialog_receive_cold_coin)
        tvContent = findViewById(R.id.tvContent)
        btnOpen = findViewById(R.id.btnOpen)
        btnOpen.setOnClickListener {
            dismiss()
            onClickOpen?.invoke()
        }
        // Close cancels rather than dismisses, so both it and the back key run closeCallback; the
        // open button dismisses, which does not trigger the cancel listener, so opening never
        // counts as closing.
        findViewById<View>(R.id.btnClose).setOnClickListener { cancel() }
        setOnCancelListener { closeCallback?.invoke() }
    }

    fun setOnClickOpen(callback: () -> Unit) {
        onClickOpen = callback
    }

    fun setCloseCallback(callback: () -> Unit) {
        closeCallback = callback
    }

    fun showOpen() = showState(null)

    fun showReward(content: String) = showState(content)

    fun showOver() = showState("红包已领完")

    /** No text: the open state; a text: the reward or the over state. */
    private fun showState(text: String?) {
        tvContent.text = text
        // Example: showOver sets its fixed text, so the text shows and the open button hides;
        // showOpen passes null, and the reverse holds.
        tvContent.visibility = if (text == null) View.GONE else View.VISIBLE
        btnOpen.visibility = if (text == null) View.VISIBLE else View.GONE
        show()
    }
}
