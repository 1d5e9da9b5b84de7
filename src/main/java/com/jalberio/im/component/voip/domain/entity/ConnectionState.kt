package com.jalberio.im.component.voip.domain.entity

/**
 * Ordinals follow declaration order, so inserting values shifts any stored ordinal.
 */
enum class ConnectionState {
    // base
    NONE,
    IDLE,
    CONNECTING,
    TALKING,
    ENDING,

    // connection error
    CONNECT_FAILED,
    NETWORK_ERROR,

    // caller
    REQUESTING_CALLER,
    REQUEST_FAILED_CALLER,
    CALLING_CALLER,
    NOT_ANSWERED_CALLER,
    BUSY_CALLER,   // callee is not available (callee available status is "busy")

    // callee
    INCOMING_CALLEE
}
