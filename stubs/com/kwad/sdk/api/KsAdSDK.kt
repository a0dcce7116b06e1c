// Stands in for the Kuaishou ad SDK (KsAdSDK) and its short-video content page: no network, the feed is a
// placeholder page.
package com.kwad.sdk.api

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

object KsAdSDK {
    private var appId: String? = null

    /** Keeps the app id: the SDK counts as initialised from then on. */
    fun init(context: Context, appId: String): Boolean {
        this.appId = appId
        return true
    }

    fun haseInit(): Boolean = appId != null

    fun loadContentPage(posId: String) = KsContentPage(posId)
}

/** The short-video feed of one position; [pageListener] hears a video page shown (true) or left (false). */
class KsContentPage(private val posId: String) {
    var pageListener: ((Boolean) -> Unit)? = null
    val fragment = ContentFragment().also { it.page = this }

    /** Closes what the feed opened over itself; false when there is nothing to close. */
    fun onBackPressed(): Boolean = fragment.isAdded && fragment.childFragmentManager.popBackStackImmediate()
}

class ContentFragment : Fragment() {
    var page: KsContentPage? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
        TextView(inflater.context).apply { text = "Video"; gravity = Gravity.CENTER }

    override fun onResume() {
        super.onResume()
        page?.pageListener?.invoke(true)
    }

    override fun onPause() {
        super.onPause()
        page?.pageListener?.invoke(false)
    }
}
