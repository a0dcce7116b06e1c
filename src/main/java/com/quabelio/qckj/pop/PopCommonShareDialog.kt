/*
 * Fills a share dialog from a ShareContentBean; its button closes the dialog and opens the system
 * share chooser with the bean's link as plain text.
 */
package com.quabelio.qckj.pop

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.quabelio.qckj.R
import com.quabelio.qckj.bean.ShareContentBean

/** Shows what the page wants shared; its button shares the link through the system's chooser. */
class PopCommonShareDialog(context: Context, bean: ShareContentBean) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_common_share)
        findViewById<TextView>(R.id.tvTitle).text = bean.title
        findViewById<TextView>(R.id.tvContent).text = bean.content
        findViewById<TextView>(R.id.btnShare).setOnClickListener {
            dismiss()
            // The title serves as both the share subject and the chooser's heading, and the url is
            // the shared text.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, bean.title)
                .putExtra(Intent.EXTRA_TEXT, bean.url)
            context.startActivity(Intent.createChooser(send, bean.title))
        }
    }
}
