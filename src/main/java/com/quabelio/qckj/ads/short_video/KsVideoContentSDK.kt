/*
 * Wraps the KS SDK: init at start, then a content page whose fragment goes into the home tab.
 * contentPage holds the newest page, and the card-ad listener and back handling act on that one
 * only.
 */
package com.quabelio.qckj.ads.short_video

import android.content.Context
import androidx.fragment.app.Fragment
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage

/** The short-video page (KS content page) of the home tab. */
object KsVideoContentSDK {
    private var contentPage: KsContentPage? = null

    fun init(context: Context) = KsAdSDK.init(context, "YOUR_KS_APP_ID")

    fun isInitSuccess(): Boolean = KsAdSDK.haseInit()

    fun createKSSceneFragment(posId: String): Fragment =
        KsAdSDK.loadContentPage(posId).also { contentPage = it }.fragment

    /** [callback] true: a video shows, the card ad goes with it; false: it is left. */
    fun setCardAdCallback(callback: (Boolean) -> Unit) {
        // Before createKSSceneFragment there is no page and the callback is dropped.
        contentPage?.pageListener = callback
    }

    /** True when the video page used the back key itself. */
    fun onBackPressed(): Boolean = contentPage?.onBackPressed() ?: false
}
