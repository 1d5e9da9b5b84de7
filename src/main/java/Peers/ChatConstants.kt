package Peers

/**
 * The "action" of a chat message. -1 stands for none; a plain message has DEFAULT. The core marks
 * a revoke with 40.
 */
object ChatConstants {
    const val DEFAULT = 0
    const val value = DEFAULT
    const val chatType = DEFAULT
    const val chatSubType = DEFAULT
    const val CONTENT_TYPE = DEFAULT
    const val COMPLEX_MESSAGE_TYPE_POST = DEFAULT
    const val CHAT_CATEGORY_FEED_COMM = DEFAULT
    const val MESSAGE_FLAG = DEFAULT

    /** Welcome texts the app inserts, written as HTML. */
    const val IdentityTypeHtml = 1

    // greetings (contact requests)
    const val ACTION_GREETING = 2
    const val ACTION_GREETING_REPLY = 3
    const val ACTION_GREETING_ACCEPT = 4
    const val ACTION_GREETING_LINK = 5
    const val ACTION_ADD_BY_ID = 6
    const val ACTION_ADD_FROM_GROUP = 7
    const val ACTION_VIEWED = 8

    // group events
    const val ACTION_GROUP_CREATED = 10
    const val GROUP_CREATED = ACTION_GROUP_CREATED
    const val GROUP_CREATE = ACTION_GROUP_CREATED
    const val GROUP_DISSOLVED = 11
    const val GROUP_DISMISS = GROUP_DISSOLVED
    const val ACTION_GROUP_MEMBER_ADDED = 12
    const val MEMBERS_ADDED = ACTION_GROUP_MEMBER_ADDED
    const val EVENT_MEMBERS_JOINED = ACTION_GROUP_MEMBER_ADDED
    const val GROUP_ADD = ACTION_GROUP_MEMBER_ADDED
    const val ACTION_GROUP_MEMBER_REMOVED = 13
    const val MEMBERS_REMOVED = ACTION_GROUP_MEMBER_REMOVED
    const val EVENT_MEMBERS_REMOVED = ACTION_GROUP_MEMBER_REMOVED
    const val GROUP_REMOVE = ACTION_GROUP_MEMBER_REMOVED
    const val ACTION_GROUP_MEMBER_LEFT = 14
    const val MEMBER_QUIT = ACTION_GROUP_MEMBER_LEFT
    const val GROUP_LEAVE = ACTION_GROUP_MEMBER_LEFT
    const val ACTION_GROUP_RENAMED = 15
    const val PROFILE_CHANGED = ACTION_GROUP_RENAMED
    const val PROFILE_CHANGE = ACTION_GROUP_RENAMED
    const val ACTION_GROUP_OWNER_CHANGED = 16
    const val ACTION_SYSTEM_NOTICE = 17
    const val SILENT_NOTICE = ACTION_SYSTEM_NOTICE

    // spaces (universe communities)
    const val ACTION_UNIVERSE_CREATED = 20
    const val ACTION_UNIVERSE_ANNOUNCE = 21
    const val ACTION_ANNOUNCEMENT = ACTION_UNIVERSE_ANNOUNCE
    const val TYPE_ANNOUNCEMENT = ACTION_UNIVERSE_ANNOUNCE
    const val ACTION_UNIVERSE_REGULAR = 22
    /** What a space's chat takes as it comes: its members' messages. Its notices are put in by the app. */
    const val UNIVERSE_ACTION = DEFAULT
    const val SPACE_DISBANDED_ACTION = 23
    const val TYPE_SPACE_DISMISSED = SPACE_DISBANDED_ACTION

    // feed
    const val FEED_ACTION = 30
    const val FEED_QUOTE = 31
    const val FEED_SKIP = 32
    /** A like of a feed post. */
    const val FEED_LIKE = 33
    const val IGNORED_FEED_ACTION = FEED_SKIP

    /** A revoke; its quote is the revoked message. */
    const val ACTION_RECALL = 40
    const val MESSAGE_REVOKED = ACTION_RECALL

    const val ACTION_VOIP = 50
    /** At most one message with this action stands in a chat. */
    const val ACTION_UNIQUE = 51

    /** Actions below this one are user content; the rest are events. */
    const val ACTION_LIMIT = ACTION_GREETING
}
