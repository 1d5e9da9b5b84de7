/*
 * Callback type handed to NativeClass.osnSetMessageReceiver, receiving an entity id and bytes.
 */
package com.jalberio.sdk.deso

interface OsnMessageReceiver {
    fun onMessage(entity_id: Int, json_chars: ByteArray)
}
