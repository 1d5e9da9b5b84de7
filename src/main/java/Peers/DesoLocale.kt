package Peers

/**
 * Locale codes for osnDeviceSetLocale.
 */
object DesoLocale {
    const val DEFAULT = 0
    const val EN = 1
    const val RU = 2
}
