/*
 * Gson model of the update check; absent fields stay null, so {} gives andior null.
 */
package com.quabelio.qckj.bean

/** checkUpdateVersion json: `andior.key` is the newest version, `andior.url` where to download it. */
data class UpdateBean(val andior: Version? = null) {
    data class Version(val key: String? = null, val url: String? = null)
}
