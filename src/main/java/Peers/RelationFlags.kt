package Peers

/**
 * Bits of a contact's relation value.
 */
object RelationFlags {
    const val FLAG_B = 1
    const val FLAG_C = 2
    const val FLAG_D = 4
}
