/*
 * Adapts OsnReceiver so implementers write only onData; the default onCallback passes each payload
 * to it unchanged.
 */
package com.jalberio.sdk.deso

import java.util.concurrent.ExecutionException

interface OsnByteArrayReceiver : OsnReceiver {
    @Throws(InterruptedException::class, ExecutionException::class)
    fun onData(data: ByteArray)

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun onCallback(data: ByteArray) {
        onData(data)
    }
}
