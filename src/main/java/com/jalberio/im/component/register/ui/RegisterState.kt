/*
 * Holds a single success flag, which is false by default.
 */
package com.jalberio.im.component.register.ui

data class RegisterState(
    val isSuccess: Boolean = false
)
