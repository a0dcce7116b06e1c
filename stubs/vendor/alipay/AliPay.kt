// Stands in for the Alipay SDK (pay, sign-in): pay answers not paid, sign-in is refused.
package vendor.alipay

import android.app.Activity

/**
 * Real Alipay resultStatus is numeric; 9000 means success.
 */
object AliPay {
    /** Pays the order [orderInfo]: answers the result fields. */
    fun pay(activity: Activity, orderInfo: String): Map<String, String> =
        mapOf("resultStatus" to "unpaid", "memo" to "not paid")

    /** Signs in with [authInfo]: answers the result fields. */
    fun auth(activity: Activity, authInfo: String): Map<String, String> =
        mapOf("resultStatus" to "refused", "memo" to "sign-in refused")
}
