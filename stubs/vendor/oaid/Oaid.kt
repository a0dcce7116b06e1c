// Stands in for the OAID SDK: the advertising id is a random id kept for this install (no provider, no network).
package vendor.oaid

import android.content.Context
import java.util.UUID

object Oaid {
    fun get(context: Context, callback: (String) -> Unit) {
        val prefs = context.getSharedPreferences("oaid", Context.MODE_PRIVATE)
        // Unlike a real OAID, differs between apps.
        val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
        callback(id)
    }
}
