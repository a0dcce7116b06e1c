package com.quabelio.qckj.bean

/** The signed-in user the page hands over (userInfo); also posted on EventBus. */
data class LoginSuccessBean(
    val id: String? = null,
    val headimg: String? = null,
    val nickname: String? = null,
    val customIdText: String? = null,
    val customCoinsText: String? = null,
    val coins: Int = 0
)
