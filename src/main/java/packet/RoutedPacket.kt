/*
 * Pairs a packet with the peer ID and relay address it is routed by, both optional. Two instances
 * are equal only when all three fields match, and a null field adds 0 to the hash.
 */
package packet

import com.alritix.android.protocol.AlritixPacket

data class RoutedPacket(
    val packet: AlritixPacket,
    val peerID: String? = null,
    val relayAddress: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoutedPacket) return false
        
        return packet == other.packet && 
               peerID == other.peerID && 
               relayAddress == other.relayAddress
    }
    
    override fun hashCode(): Int {
        var result = packet.hashCode()
        result = 31 * result + (peerID?.hashCode() ?: 0)
        result = 31 * result + (relayAddress?.hashCode() ?: 0)
        return result
    }
}
