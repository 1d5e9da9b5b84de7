// Stand-in for the Alritix Bluetooth-mesh library (not served): a packet of the mesh protocol.
package com.alritix.android.protocol

class AlritixPacket(val type: Int, val payload: ByteArray) {
    companion object {
        const val MESSAGE = 1
    }
}
