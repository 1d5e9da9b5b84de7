package Peers

/**
 * The "status" osnSysUpgradeStatus reports.
 */
object UpdateStatus {
    const val ERROR = -1
    const val NONE = 0
    const val MINOR = 1
    const val MAJOR = 2
    const val ENFORCED = 3
}
