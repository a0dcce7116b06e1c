// Stands in for the Shumeng device-id SDK: the query id is the device's own unique id (no network).
package vendor.shumeng

import android.content.Context
import com.blankj.utilcode.util.DeviceUtils

object ShumengId {
    /** Answers the device's query id for [channel]. */
    fun getQueryID(context: Context, channel: String, callback: (String) -> Unit) =
        callback(DeviceUtils.getUniqueDeviceId("szlm"))
}
