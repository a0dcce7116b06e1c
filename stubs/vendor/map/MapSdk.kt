// Stands in for the map/location SDK: it only keeps its key (the location itself comes from the device).
package vendor.map

import android.content.Context

object MapSdk {
    private var apiKey: String? = null

    fun setApiKey(context: Context, key: String?) {
        apiKey = key
    }
}
