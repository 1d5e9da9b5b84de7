package Peers

/**
 * Lists the core populates (osnChatPopulateInfo and the contact/community lists): the chat list
 * is type 0.
 */
object CommunityTypeIds {
    const val CHAT_LIST = 0
    const val CONTACTS = 1
    const val CIRCLE = CONTACTS
    const val GROUPS = 2
    const val WITH_SECRET_GROUP = 3
    const val WITHOUT_SECRET_GROUP = 4
    const val YOURS = 5
    const val Space = 6
}
