/*
 * Starts WeChat authorization with APP_ID and answers the page with the result code and the auth
 * code as JSON; a null auth code is sent as an empty string.
 */
package com.quabelio.qckj.utils

import android.content.Context
import com.quabelio.qckj.answerPage
import org.json.JSONObject
import vendor.wechat.WeChat

/** WeChat sign-in for the page's getAppOpenid. */
class WxUtils {

    /** The page gets `getAppOpenidCallback({code, authCode})`; its server turns the auth code into the openid. */
    fun login(context: Context) = WeChat.auth(context, APP_ID) { code, authCode ->
        context.answerPage("getAppOpenidCallback", JSONObject().put("code", code).put("authCode", authCode ?: "").toString())
    }

    companion object {
        const val APP_ID = "YOUR_WX_APP_ID"
    }
}
