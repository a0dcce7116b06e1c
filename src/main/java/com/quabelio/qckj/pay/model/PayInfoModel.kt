/*
 * Gson model of the wx_pay answer; every Param field defaults to null, so a missing key leaves
 * that field null.
 */
package com.quabelio.qckj.pay.model

import com.google.gson.annotations.SerializedName

/** wx_pay json: `data.param` is the WeChat pay request. */
data class PayInfoModel(val data: Data) {
    data class Data(val param: Param)

    data class Param(
        val appid: String? = null,
        val partnerid: String? = null,
        val prepayid: String? = null,
        @SerializedName("package") val packageValue: String? = null,
        val noncestr: String? = null,
        val timestamp: String? = null,
        val sign: String? = null
    )
}
