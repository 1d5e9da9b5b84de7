package Peers

/**
 * Length limits of texts the core stores (UTF-8 bytes, the last one kept for the terminator).
 */
object TextLimits {
    const val NAME_LENGTH = 64
}
