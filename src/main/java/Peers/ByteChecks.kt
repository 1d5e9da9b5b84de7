package Peers

/**
 * Checks on bytes the core hands back.
 */
object ByteChecks {
    /** The core answers with empty bytes where it has nothing. */
    @JvmStatic
    fun isValid(bytes: ByteArray?): Boolean = bytes != null && bytes.isNotEmpty()
}
