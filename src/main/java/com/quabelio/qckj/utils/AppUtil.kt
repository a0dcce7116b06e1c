/*
 * Helpers for leaving the page: open a link in the app's own web activity or in the browser, check
 * for or launch an installed app, and list the installed packages.
 */
package com.quabelio.qckj.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.quabelio.qckj.JhlActivity

object AppUtil {
    /** the package names of the apps on the device */
    val allInstallApp: List<String>
        get() = Utils.getApp().packageManager.getInstalledPackages(0).map { it.packageName }

    /** Shows [url] in the app's own page. */
    fun skipWeb(ctx: Context, url: String?) =
        ctx.startActivity(Intent(ctx, JhlActivity::class.java).putExtra("url", url))

    /** Opens [url] in the browser. */
    fun skipOut(ctx: Context, url: String?) = ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun isAppInstalled(pkg: String?): Boolean = AppUtils.isAppInstalled(pkg)

    fun skipPkg(ctx: Context, pkg: String?) = AppUtils.launchApp(pkg)
}
