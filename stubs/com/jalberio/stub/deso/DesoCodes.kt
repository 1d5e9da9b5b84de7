// Stand-in for the native deso-lib core: the numbers the core hands out (event ids, states, statuses, link types).
package com.jalberio.stub.deso

/**
 * The values the in-process core uses. The app's own constant holders (Peers.OsnEventType,
 * Peers.MigrateState, Peers.UpdateStatus, Peers.DeviceState, osn_contact, LinkType, ...) must hold
 * the same numbers.
 */
object DesoCodes {
    // events: {"evt": id, "event": name, "params": {...}}
    const val EVENT_NETWORK_READY = 1
    const val EVENT_MY_DEVICE_REMOTE_LOGOUT = 2
    const val EVENT_MY_DEVICE_STATE_CHANGED = 3
    const val EVENT_CONTACT_ADDED = 4
    const val EVENT_CONTACT_REMOVED = 5
    const val EVENT_CONTACT_BLOCKED = 6
    const val EVENT_CONTACT_PROFILE_CHANGED = 7
    const val EVENT_NETWORK_CHANGED = 8
    const val EVENT_LOGIN_PROGRESS = 9
    const val EVENT_STAGE_START = 10
    const val EVENT_STAGE_END = 11
    const val EVENT_STAGE_PROGRESS = 12
    const val EVENT_FINISH = 13
    const val EVENT_NEW_VERSION = 14
    const val EVENT_NEW_VERSION_CHECK_FINISHED = 15
    const val EVENT_RECOVER_FROM_DORMANT = 16
    const val EVENT_CRITICAL_SWARM_UPDATE = 17
    const val EVENT_CLOUD_UPLOAD_SUCCEED = 18
    const val EVENT_MESSAGE_PREPARING = 19
    const val EVENT_MESSAGE_PREPARED = 20
    const val EVENT_PREPARE_PROGRESS_NOTIFY = 21
    const val EVENT_DEBUG_ONLY = 98
    const val EVENT_DEBUG_ONLY_ALT = 99

    // osnSysUpgradeStatus "status"
    const val UPDATE_ERROR = -1
    const val UPDATE_NONE = 0
    const val UPDATE_MINOR = 1
    const val UPDATE_MAJOR = 2
    const val UPDATE_ENFORCED = 3

    // osnMigrateGetState
    const val MIGRATE_NONE = 0
    const val MIGRATE_PAIRING = 1
    const val MIGRATE_PREPARE = 2
    const val MIGRATE_PREPARE_PASSCODE = 3
    const val MIGRATE_TRANSFERRING = 4
    const val MIGRATE_FINALIZE = 5
    const val MIGRATE_DONE = 6
    const val MIGRATE_FAILED = 7

    // DevicesItemData "state"
    const val DEVICE_ONLINE = 0
    const val DEVICE_OFFLINE = 1
    const val DEVICE_LOGOUT_REQUESTED = 2
    const val DEVICE_CURRENT = 3

    // osnInit device_model / DevicesItemData "model"
    const val MODEL_UNKNOWN = 0
    const val MODEL_ANDROID_PHONE = 1
    const val MODEL_ANDROID_TABLET = 2

    // contacts the core reserves
    const val CONTACT_MYSELF = 0
    const val CONTACT_ANONYMOUS = -2

    // osnLinkGetType
    const val LINK_INVALID = 0
    const val LINK_USER = 1
    const val LINK_COMMUNITY = 2
    const val LINK_MIGRATE = 3

    // osnDeviceSetLocale
    const val LOCALE_DEFAULT = 0
    const val LOCALE_EN = 1
    const val LOCALE_RU = 2

    fun eventName(evt: Int): String = when (evt) {
        EVENT_NETWORK_READY -> "osne_event_network_ready"
        EVENT_MY_DEVICE_REMOTE_LOGOUT -> "osne_event_my_device_remote_logout"
        EVENT_MY_DEVICE_STATE_CHANGED -> "osne_event_my_device_state_changed"
        EVENT_CONTACT_ADDED -> "osne_event_contact_added"
        EVENT_CONTACT_REMOVED -> "osne_event_contact_removed"
        EVENT_CONTACT_BLOCKED -> "osne_event_contact_blocked"
        EVENT_CONTACT_PROFILE_CHANGED -> "osne_event_contact_profile_changed"
        EVENT_NETWORK_CHANGED -> "osne_event_network_changed"
        EVENT_NEW_VERSION -> "osne_event_new_version"
        EVENT_NEW_VERSION_CHECK_FINISHED -> "osne_event_new_version_check_finished"
        else -> "osne_event_$evt"
    }
}
