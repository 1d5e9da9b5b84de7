package Peers

/**
 * Device model codes: the one passed to osnInit, and the "model" of a device in the device list.
 */
object DesoConfig {
    const val UNKNOWN = 0
    const val ANDROID_PHONE = 1
    const val ANDROID_TABLET = 2
    const val ANDROID = 3
    const val IPHONE = 4
    const val IPAD = 5
    const val IOS = 6
    const val MACBOOK = 7
    const val MAC = 8
    const val WINDOWS_DESKTOP = 9
    const val WINDOWS_LAPTOP = 10
    const val LINUX_DESKTOP = 11
    const val LINUX_LAPTOP = 12

    // The same codes under the names the device list's Java adapter uses, by the icon each shows.
    const val PHONE = ANDROID_PHONE
    const val MOBILE = IPHONE
    const val PC = IOS
    const val DESKTOP = ANDROID
    const val COMPUTER = WINDOWS_DESKTOP
    const val WORKSTATION = MAC
    const val TERMINAL = LINUX_DESKTOP
    const val TABLET = ANDROID_TABLET
    const val PAD = IPAD
    const val LAPTOP = LINUX_LAPTOP
    const val NOTEBOOK = WINDOWS_LAPTOP
    const val NETBOOK = MACBOOK

    /** osnInit model of a phone-sized screen. */
    const val SMALL = ANDROID_PHONE

    /** osnInit model of a large (tablet) screen. */
    const val LARGE = ANDROID_TABLET
}
