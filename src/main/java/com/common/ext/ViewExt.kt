/*
 * Small helpers for clicks, dp sizes, toasts and errors. Toasts use utilcode's application
 * context, so no activity is needed.
 */
package com.common.ext

import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.common.utils.LogUtil

fun View.click(block: (View) -> Unit) = setOnClickListener(block)

fun getDp(dp: Int): Int = SizeUtils.dp2px(dp.toFloat())

fun String?.showToast() = Toast.makeText(Utils.getApp(), this, Toast.LENGTH_SHORT).show()

/** Runs [block]; what it throws is logged, not passed on. */
fun tryCatch(block: () -> Unit) {
    try {
        block()
    } catch (throwable: Throwable) {
        // Only the message is logged, not the stack trace; a throwable without a message logs
        // "tryCatch>>null".
        LogUtil.e("tryCatch>>${throwable.message}")
    }
}
