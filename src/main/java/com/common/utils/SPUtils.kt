/*
 * Thin string access to utilcode's default preferences, where a missing key and a stored null both
 * read back as the empty string.
 */
package com.common.utils

import com.blankj.utilcode.util.SPUtils as Sp

/** The app's key-value store (utilcode's default SharedPreferences). */
object SPUtils {
    fun getString(key: String): String = Sp.getInstance().getString(key, "")

    fun putString(key: String, value: String?) = Sp.getInstance().put(key, value ?: "")

    /** the page turned ads off with `openAd("0")` */
    fun hideAd(): Boolean = getString("KEY_IS_OPEN_AD") == "0"
}
