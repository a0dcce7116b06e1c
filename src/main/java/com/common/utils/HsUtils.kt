/*
 * Sends fixed analytics events and builds the {token, oaid} JSON for the page; oaid is empty until
 * App's OAID callback stores it.
 */
package com.common.utils

import org.json.JSONObject
import vendor.analytics.Analytics

/** Analytics reports and the device params the page passes on with its own reports. */
object HsUtils {
    fun reportShowBannerAd() = Analytics.onEvent("show_banner_ad")

    fun reportWxLogin() = Analytics.onEvent("wx_login")

    fun getHsParams(): String =
        JSONObject().put("token", Analytics.deviceToken()).put("oaid", SPUtils.getString("KEY_OAID")).toString()
}
