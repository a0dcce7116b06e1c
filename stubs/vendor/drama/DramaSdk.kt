// Stands in for the short-drama SDK: no network, the feed is a placeholder view.
package vendor.drama

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

object DramaSdk {
    /** The drama feed, in which [freeUnlocks] episodes unlock without an ad. */
    fun createFeedView(context: Context, freeUnlocks: Int): View =
        TextView(context).apply { text = "Drama feed: $freeUnlocks free unlocks"; gravity = Gravity.CENTER }
}
