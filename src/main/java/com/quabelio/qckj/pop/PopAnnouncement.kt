/*
 * Parses the announcement JSON once at construction, fills the title and content from it, and
 * refuses to show when parsing failed.
 */
package com.quabelio.qckj.pop

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.quabelio.qckj.R
import org.json.JSONObject

/** The page's announcement (`{"title", "content"}`); a json that does not read is not shown. */
class PopAnnouncement(json: String, context: Context) : Dialog(context) {

    /**
     * Malformed JSON becomes null; for a missing key, optString gives empty text.
     */
    private val data = runCatching { JSONObject(json) }.getOrNull()

    init {
        setContentView(R.layout.dialog_announcement)
        findViewById<TextView>(R.id.tvTitle).text = data?.optString("title")
        findViewById<TextView>(R.id.tvContent).text = data?.optString("content")
    }

    override fun show() {
        if (data != null) super.show()
    }
}
