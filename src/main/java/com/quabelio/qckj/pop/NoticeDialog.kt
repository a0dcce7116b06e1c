/*
 * A plain dialog whose texts the page fills through initData; setOnClickItem registers what runs
 * after a tap on the content has closed it.
 */
package com.quabelio.qckj.pop

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.quabelio.qckj.R

/** A notice from the page (showNotice): title and content; a click on the content is handed on. */
class NoticeDialog(context: Context) : Dialog(context) {

    private var onClickItem: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_notice)
        // The dialog is dismissed before the callback runs; with no callback set, a tap only
        // closes it.
        findViewById<TextView>(R.id.tvContent).setOnClickListener {
            dismiss()
            onClickItem?.invoke()
        }
    }

    fun setOnClickItem(callback: () -> Unit) {
        onClickItem = callback
    }

    fun initData(title: String, content: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
    }
}
