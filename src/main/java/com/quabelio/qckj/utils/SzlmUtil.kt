/*
 * Fetches the Shumeng query id using the top activity, then answers the page with a JSON of the
 * user id and the query id.
 */
package com.quabelio.qckj.utils

import com.blankj.utilcode.util.ActivityUtils
import com.quabelio.qckj.answerPage
import org.json.JSONObject
import vendor.shumeng.ShumengId

/** Shumeng device id: reports the user with the device's query id. */
object SzlmUtil {

    /** The page gets `reportSzlmCallback({userId, queryId})` to report. */
    fun getQueryID(userId: String?) {
        // With no top activity, nothing is requested; a null userId is sent as an empty string.
        val activity = ActivityUtils.getTopActivity() ?: return
        ShumengId.getQueryID(activity, "YOUR_SZLM_CHANNEL") { queryId ->
            activity.answerPage("reportSzlmCallback", JSONObject().put("userId", userId ?: "").put("queryId", queryId).toString())
        }
    }
}
