/*
 * Application start-up; Utils.init runs first, before anything that reads utilcode's app context.
 */
package com.quabelio.qckj

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.common.utils.SPUtils
import com.quabelio.qckj.ads.short_video.KsVideoContentSDK
import vendor.oaid.Oaid

/** Start-up: utilcode's context, the short-video SDK, and the OAID that the bridge reads later (KEY_OAID). */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        KsVideoContentSDK.init(this)
        // Until this callback stores it, KEY_OAID reads as the empty string.
        Oaid.get(this) { SPUtils.putString("KEY_OAID", it) }
    }
}
