/*
 * Starts WeChat payments and WeChat business-view withdrawals for a web activity, and sends the
 * vendor's result code back to the page through callJs. pay calls the vendor directly on the
 * caller's thread, while payTrans first posts its work to the UI thread.
 */
package com.quabelio.qckj.pay

import com.quabelio.qckj.BaseWebActivity
import com.quabelio.qckj.pay.model.PayInfoModel
import com.quabelio.qckj.utils.WxUtils
import vendor.wechat.PayReq
import vendor.wechat.WeChat

/** WeChat pay and withdraw for the page; the answer code goes back to it. */
class PayWXUtil(private val activity: BaseWebActivity<*>) {

    /** The page gets `wx_pay_callback(code)`. */
    fun pay(param: PayInfoModel.Param) = param.run {
        // The Param fields go to PayReq by position, and packageValue carries the JSON package
        // key.
        WeChat.pay(activity, PayReq(appid, partnerid, prepayid, packageValue, noncestr, timestamp, sign)) {
            activity.callJs("wx_pay_callback", it)
        }
    }

    /** Withdraw: opens WeChat's confirmation of [businessType] with [query]; the page gets `drawtxCallback(code)`. */
    fun payTrans(businessType: String, query: String) = activity.runOnUiThread {
        WeChat.openBusinessView(activity, businessType, query) { activity.callJs("drawtxCallback", it) }
    }
}
