/*
 * Carrier one-key login: preVerify only logs its outcome, and login sends its result to the page.
 * The login context has to be a BaseWebActivity for the answer to arrive; any other context drops
 * it.
 */
package com.quabelio.qckj.flysdk

import android.content.Context
import com.common.utils.LogUtil
import com.quabelio.qckj.answerPage
import org.json.JSONObject
import vendor.onekey.OneKeyAuth

/** One-key (carrier) login: checked at start, the answer of a login goes to the page. */
object OneKeyLoginUtils {

    fun preVerify() = OneKeyAuth.preVerify { code, msg -> LogUtil.d("oneKeyPreVerify>>$code $msg") }

    /** The page gets `oneKeyLoginCallback({code, data})`: data is the token when code is 0, else why not. */
    fun login(context: Context) = OneKeyAuth.login(context) { code, data ->
        context.answerPage("oneKeyLoginCallback", JSONObject().put("code", code).put("data", data).toString())
    }
}
