/*
 * System helpers: starting another installed app with a parameter, dp conversion, and reads of the
 * accessibility and USB-debugging settings.
 */
package com.common.utils

import android.content.Context
import android.provider.Settings
import com.common.ext.getDp
import com.quabelio.qckj.BaseWebActivity

object SysUtils {
    /** Starts the app [pkg], handing it [param] (read there by BaseWebActivity.onCreate). */
    fun jumpApp(ctx: Context, pkg: String, param: String) {
        // The launch intent carries the parameter under the key BaseWebActivity stores it with.
        val intent = ctx.packageManager.getLaunchIntentForPackage(pkg)!!
        ctx.startActivity(intent.putExtra(BaseWebActivity.KEY_OTHER_APP_PARAM, param))
    }

    /**
     * ctx is not used; the conversion goes through utilcode's app-wide display metrics.
     */
    fun dp2Px(ctx: Context, dp: Int): Int = getDp(dp)

    /**
     * A missing setting counts as off through the default 0; both checks read a single flag.
     */
    fun isAccessibilityEnabled(ctx: Context): Boolean =
        Settings.Secure.getInt(ctx.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1

    fun isUSBDebugSetting(ctx: Context): Boolean =
        Settings.Global.getInt(ctx.contentResolver, Settings.Global.ADB_ENABLED, 0) > 0
}
