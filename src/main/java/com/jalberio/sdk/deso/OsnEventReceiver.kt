/*
 * Callback type handed to NativeClass.osnSetEventReceiver; each event arrives as bytes.
 */
package com.jalberio.sdk.deso

interface OsnEventReceiver {
    fun onEvent(json_chars: ByteArray)
}
