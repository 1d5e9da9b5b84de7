package com.jalberio.im.component.login.ui

/**
 * User details post authentication that is exposed to the UI
 */
data class LoggedInUserView(
    val displayName: String,
    val isSuccess: Boolean
)
