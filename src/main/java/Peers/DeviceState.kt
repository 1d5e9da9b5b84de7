package Peers

/**
 * State of a device in the device list (osne_device_*).
 */
object DeviceState {
    const val ONLINE = 0
    const val OFFLINE = 1
    const val LOGOUT_REQUESTED = 2
    const val CURRENT = 3
    const val CURRENT_DEVICE = CURRENT
}
