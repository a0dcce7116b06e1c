package com.quabelio.qckj.bean

/** What the share dialog shows and shares (shareCommonPop json). */
data class ShareContentBean(val title: String? = null, val content: String? = null, val url: String? = null)
