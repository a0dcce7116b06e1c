// Stands in for the WeChat open SDK (login, pay, withdraw, mini program, share). WeChat is not here: sign-in is
// refused, pay answers not paid, the rest answers unsupported. Each answer is an error code (0 = done).
package vendor.wechat

import android.content.Context

class PayReq(
    val appId: String?, val partnerId: String?, val prepayId: String?, val packageValue: String?,
    val nonceStr: String?, val timeStamp: String?, val sign: String?
)

object WeChat {
    const val FAILED = -1
    /**
     * -2 is the real SDK's user-cancel code, and the real SDK reports results to a WXEntryActivity
     * or WXPayEntryActivity, not through callbacks.
     */
    const val NOT_PAID = -2
    const val REFUSED = -4
    const val UNSUPPORTED = -5

    /** Sign-in: answers (code, auth code). */
    fun auth(context: Context, appId: String, callback: (Int, String?) -> Unit) = callback(REFUSED, null)

    /** An incomplete request fails; else the order stays unpaid. */
    fun pay(context: Context, req: PayReq, callback: (Int) -> Unit) = callback(
        if (listOf(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign)
                .any { it.isNullOrEmpty() }) FAILED else NOT_PAID
    )

    /** Opens a WeChat business page (the withdraw confirmation). */
    fun openBusinessView(context: Context, businessType: String, query: String, callback: (Int) -> Unit) =
        callback(UNSUPPORTED)

    fun launchMiniProgram(context: Context, appId: String, userName: String, path: String, callback: (Int) -> Unit) =
        callback(UNSUPPORTED)

    fun share(context: Context, appId: String, title: String?, text: String?, url: String?, callback: (Int) -> Unit) =
        callback(UNSUPPORTED)
}
