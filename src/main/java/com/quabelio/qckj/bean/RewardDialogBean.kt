package com.quabelio.qckj.bean

/** What the reward dialog shows (showRewardRed json). */
data class RewardDialogBean(val content: String? = null)
