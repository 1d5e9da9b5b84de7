/*
 * Wraps an optional RegisterStatus, which is null by default.
 */
package com.jalberio.im.component.register.ui

import com.jalberio.im.component.register.data.model.RegisterStatus

data class RegisterResult(
        val result: RegisterStatus? = null
)
