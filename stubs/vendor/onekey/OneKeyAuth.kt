// Stands in for the carrier one-key login SDK: sign-in is not available here (no SIM, no network).
package vendor.onekey

import android.content.Context

object OneKeyAuth {
    const val NOT_AVAILABLE = 1022

    /** Checks the carrier can sign in: answers (code, message). */
    fun preVerify(callback: (Int, String) -> Unit) = callback(NOT_AVAILABLE, "one-key login not available")

    /** Signs in: answers (code, token or message). */
    fun login(context: Context, callback: (Int, String) -> Unit) = callback(NOT_AVAILABLE, "one-key login not available")
}
