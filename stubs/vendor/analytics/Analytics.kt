// Stands in for the analytics SDK behind HsUtils: events go to the log only (no network).
package vendor.analytics

import android.util.Log
import com.blankj.utilcode.util.DeviceUtils

object Analytics {
    fun onEvent(name: String) = Log.i("Analytics", name)

    /** The device token the SDK keeps for this install. */
    fun deviceToken(): String = DeviceUtils.getUniqueDeviceId("hs")
}
