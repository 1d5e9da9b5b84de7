package com.jalberio.im.component.login.ui

import com.jalberio.im.component.login.data.model.User

/**
 * Wraps a user list; list stays null unless one is supplied.
 */
data class GetUsersResult(
    val list: ArrayList<User>? = null
)
