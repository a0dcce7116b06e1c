package com.quabelio.qckj

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.common.utils.SPUtils
import com.quabelio.qckj.ads.short_video.KsVideoContentSDK
import vendor.oaid.Oaid

/** Start-up: utilcode's context and the device ids that the bridge reads later. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // region services (issue 5): store the OAID under KEY_OAID
        KsVideoContentSDK.init(this)
        Oaid.get(this) { SPUtils.putString("KEY_OAID", it) }
        // endregion
    }
}
