package com.jalberio.im.component.login.ui

/**
 * Data validation state of the login form.
 */
data class LoginFormState(
    val isPasswordValid: Boolean = false
)
