package com.quabelio.qckj

import android.app.Application
import com.blankj.utilcode.util.Utils

/** Start-up: utilcode's context and the device ids that the bridge reads later. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // region services (issue 5): store the OAID under KEY_OAID
        // endregion
    }
}
