/*
 * A singleton that stores the page's user JSON under KEY_USE_INFO; a null json is stored as the
 * empty string.
 */
package com.quabelio.qckj.gaobiao.user

import com.common.utils.SPUtils

/** Keeps the user the page hands over with `setUseInfo` (JSON). */
class UserControl private constructor() {
    fun setUser(json: String?) = SPUtils.putString(KEY_USE_INFO, json)

    companion object {
        private const val KEY_USE_INFO = "KEY_USE_INFO"
        // Created eagerly with the companion object.
        private val instance = UserControl()

        fun getInstance() = instance
    }
}
