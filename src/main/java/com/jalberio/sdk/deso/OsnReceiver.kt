/*
 * Single-method callback type taken by many NativeClass functions; @Throws lets Java
 * implementations throw the listed checked exceptions.
 */
package com.jalberio.sdk.deso

import java.io.IOException
import java.util.concurrent.ExecutionException

interface OsnReceiver {
    @Throws(IOException::class, InterruptedException::class, ExecutionException::class)
    fun onCallback(data: ByteArray)
}
