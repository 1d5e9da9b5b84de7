/*
 * Carries an optional list of LoginUser entries, null when absent.
 */
package com.jalberio.im.component.login.ui

import model.LoginUser

data class GetUsersResult(
    val list: ArrayList<LoginUser>? = null
)
