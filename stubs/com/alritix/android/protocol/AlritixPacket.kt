// Stand-in for the Alritix Bluetooth-mesh library (not served): a packet of the mesh protocol.
package com.alritix.android.protocol

import kotlin.random.Random

/** [id] names the message across the mesh, so a copy that reaches a device twice is known. */
class AlritixPacket @JvmOverloads constructor(val type: Int, val payload: ByteArray, val id: Long = Random.nextLong(Long.MAX_VALUE)) {
    companion object {
        const val MESSAGE = 1
    }
}
