package Peers

/**
 * Gender values of a profile (0: not given).
 */
object GenderConstants {
    const val MALE = 1
    const val FEMALE = 2
}
