package Peers

/**
 * Contact and peer ids the core reserves, and other app-wide numbers. The core gives the account
 * itself contact id 0 (osne_contact_myself) and hands other accounts ids from 100 up, so the
 * special peers below 100 never clash with a real contact.
 */
object AppConstants {
    /** The account's own contact/peer id, under the names its callers use. */
    const val SELF_ID = 0
    const val SELF_PEER_ID = SELF_ID
    const val SELF_SENDER = SELF_ID
    const val SENDER_SELF = SELF_ID
    const val selfId = SELF_ID
    const val selfUid = SELF_ID
    const val selfPeerId = SELF_ID
    const val selfUserId = SELF_ID
    const val selfSender = SELF_ID
    const val selfContactId = SELF_ID
    const val contactId = SELF_ID
    const val myPeerId = SELF_ID
    const val currentUid = SELF_ID
    const val currentUserId = SELF_ID
    const val CURRENT_PEER_ID = SELF_ID
    const val OWNER_PEER_ID = SELF_ID
    const val USER_ID = SELF_ID
    const val USER_MASTER = SELF_ID
    const val USER_DEFAULT = SELF_ID
    const val PROFILE_ID = SELF_ID
    const val DEFAULT_PROFILE_QUERY = SELF_ID
    const val DEFAULT_UID_PEER_ID = SELF_ID
    const val SYSTEM_CONTACT_ID = SELF_ID
    const val LOCAL_SENDER_ID = SELF_ID
    const val SENDING_SENDER_ID = SELF_ID
    const val RESERVED_SENDER_ID = SELF_ID

    /** The chat with oneself. */
    const val SAVED_MESSAGES_PEER_ID = SELF_ID

    /** The contact the core stands for when the other side is not known. */
    const val ANONYMOUS_ID = -2

    /** Special peers: the app's own service/system contact, the new-contacts list, pinned chats. */
    const val SYSTEM_PEER_ID = 1
    const val SERVICE_PEER_ID = SYSTEM_PEER_ID
    const val SYSTEM_SENDER = SYSTEM_PEER_ID
    const val AppServicePublicKey = SYSTEM_PEER_ID
    const val OFFICIAL_CHAT_ID = 2
    const val NEW_CONTACTS_PEER_ID = 3
    const val PINNED_PEER_ID = 4
    const val RESERVED_PEER_ID = 5
    const val B_PEER_ID = 6
    const val SPECIAL_CONTACT = SYSTEM_PEER_ID
    /** The nearby-mesh (Alritix) chat. */
    const val ALRITIX_PEER_ID = 7

    /** The uid a contact never has (an empty one). */
    const val XIX = ""

    /** Messages of the app itself carry this app id. */
    const val APP_ID = 0

    /** FileCacheManager file type of the account's own files. */
    const val USER = 0

    /** Avatar index shown when a contact has none. */
    const val defaultAvatar = 0

    /** osnDownloadRemoveSource: the source entity is the account itself. */
    const val SOURCE_FLAG = SELF_ID

    /** Relation flag values. */
    const val FLAG_G = 1
    const val FLAG_K = 2

    /** Viewer display modes. */
    const val NORMAL = 0
    const val MODE_EDIT = 1
}
