package com.common

/** Build switches of the common module. */
object BuildConfig {
    /** the page's banner slot shows a native ad instead of a banner ad */
    @JvmField val isNativeBanner: Boolean? = false

    /** the clean-cache float shows with the progress float */
    @JvmField val showClear: Boolean? = true
}
