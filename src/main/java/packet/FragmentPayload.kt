/*
 * Serializes one fragment of a larger message to and from a fixed 13-byte header followed by its
 * data bytes. fromData parses a received buffer, encode writes the same layout back, and
 * generateFragmentID supplies the random 8-byte ID that all fragments of one message share.
 * Equality and hashing compare array contents, so two separately decoded copies of the same
 * fragment are equal.
 */
package packet

import kotlin.random.Random

data class FragmentPayload(
    val fragmentID: ByteArray,
    val index: Int,
    val total: Int,
    val originalType: UByte,
    val data: ByteArray
) {
    companion object {
        private const val ID_LENGTH = 8
        
        fun fromData(data: ByteArray): FragmentPayload? {
            // Thirteen bytes is the bare header, so shorter input yields null, while exactly 13
            // bytes gives a fragment with empty data.
            if (data.size < 13) return null

            return try {
                val fragmentID = data.sliceArray(0 until ID_LENGTH)
                // Index and total are big-endian unsigned 16-bit values, so each lies in 0..65535;
                // header bytes 0x01 0x02 give 258.
                val index = ((data[8].toInt() and 0xFF) shl 8) or (data[9].toInt() and 0xFF)
                val total = ((data[10].toInt() and 0xFF) shl 8) or (data[11].toInt() and 0xFF)
                val originalType = data[12].toUByte()
                val fragmentData = if (data.size > 13) {
                    data.sliceArray(13 until data.size)
                } else {
                    ByteArray(0)
                }

                FragmentPayload(
                    fragmentID = fragmentID,
                    index = index,
                    total = total,
                    originalType = originalType,
                    data = fragmentData
                )
            } catch (e: Exception) {
                null
            }
        }
        
        fun generateFragmentID(): ByteArray {
            return Random.nextBytes(ID_LENGTH)
        }
    }

    // Layout: 8-byte ID, 2-byte index, 2-byte total, 1-byte original type, then the data
    fun encode(): ByteArray {
        val result = ByteArray(data.size + 13)
        // fragmentID must hold at least 8 bytes or copyInto throws; only the first 8 are written.
        fragmentID.copyInto(result, 0, 0, ID_LENGTH)
        // Only the low 16 bits of index and total are written, so an index of 65536 would encode
        // as 0.
        result[8] = ((index shr 8) and 0xFF).toByte()
        result[9] = (index and 0xFF).toByte()
        result[10] = ((total shr 8) and 0xFF).toByte()
        result[11] = (total and 0xFF).toByte()
        result[12] = originalType.toByte()
        if (data.isNotEmpty()) {
            data.copyInto(result, 13)
        }
        return result
    }

    /**
     * Two lowercase hex digits per byte, so an 8-byte ID gives a 16-character string.
     */
    val fragmentIDString: String
        get() = fragmentID.joinToString("") { "%02x".format(it) }

    /**
     * Stricter than fromData: a fragment whose data is empty parses but is not valid.
     */
    val isValid: Boolean
        get() = fragmentID.size == ID_LENGTH && 
                index >= 0 && 
                total > 0 && 
                index < total && 
                data.isNotEmpty()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FragmentPayload

        if (!fragmentID.contentEquals(other.fragmentID)) return false
        if (index != other.index) return false
        if (total != other.total) return false
        if (originalType != other.originalType) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fragmentID.contentHashCode()
        result = 31 * result + index
        result = 31 * result + total
        result = 31 * result + originalType.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "FragmentPayload(fragmentID=$fragmentIDString, index=$index, total=$total, originalType=$originalType, dataSize=${data.size})"
    }
}
