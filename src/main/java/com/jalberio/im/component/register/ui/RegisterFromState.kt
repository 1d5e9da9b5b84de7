/*
 * Holds four validity flags for the registration form, each false by default.
 */
package com.jalberio.im.component.register.ui

data class RegisterFromState(
    val nameCorrect: Boolean = false,
    val setPasswordCorrect: Boolean = false,
    val cfPasswordCorrect: Boolean = false,
    val doubleCheckCorrect: Boolean = false
)
