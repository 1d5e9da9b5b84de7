package com.jalberio.im.component.register.data.model

/**
 * Data class that captures the register status retrieved from RegisterRepository
 */
data class RegisterStatus(
    val status: Boolean
)
