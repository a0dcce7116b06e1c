package com.common.utils

import android.util.Log

/**
 * Logs under one fixed tag; a null message is written as the text "null".
 */
object LogUtil {
    private const val TAG = "qckj"

    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }
}
