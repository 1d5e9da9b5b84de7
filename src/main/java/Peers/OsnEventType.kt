/*
 * The ids run without gaps from 1 to 21, with 98 and 99 set aside for debug events. No two names
 * share a value, so a receiver can switch on the id directly.
 */
package Peers

/**
 * Event ids the native core hands to the event receiver ("evt").
 */
object OsnEventType {
    const val NETWORK_READY = 1
    const val MY_DEVICE_REMOTE_LOGOUT = 2
    const val MY_DEVICE_STATE_CHANGED = 3
    const val CONTACT_ADDED = 4
    const val CONTACT_REMOVED = 5
    const val CONTACT_BLOCKED = 6
    const val CONTACT_PROFILE_CHANGED = 7
    const val NETWORK_CHANGED = 8
    const val LOGIN_PROGRESS = 9
    const val STAGE_START = 10
    const val STAGE_END = 11
    const val STAGE_PROGRESS = 12
    const val FINISH = 13
    const val NEW_VERSION = 14
    const val NEW_VERSION_CHECK_FINISHED = 15
    const val RECOVER_FROM_DORMANT = 16
    const val CRITICAL_SWARM_UPDATE = 17
    const val CLOUD_UPLOAD_SUCCEED = 18
    const val MESSAGE_PREPARING = 19
    const val MESSAGE_PREPARED = 20
    const val PREPARE_PROGRESS_NOTIFY = 21
    const val DEBUG_ONLY_EVENT = 98
    const val DEBUG_ONLY_EVENT_ALT = 99
}
