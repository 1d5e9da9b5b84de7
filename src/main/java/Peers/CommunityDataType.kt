package Peers

/**
 * Keys of a community's data (osnCommunityGetData / SetData, osne_communitydata_*). The pairs
 * under two names are one key each.
 */
object CommunityDataType {
    const val NAME = 0
    const val AVATAR = 1
    const val DESCRIPTION = 2
    const val DESC = DESCRIPTION
    const val ANNOUNCEMENT = 3
    const val ANNOUNCE = ANNOUNCEMENT
    const val BACKGROUND = 4
    const val WALLPAPER = BACKGROUND
    const val TIME_ZONE = 5
    const val TIMEZONE = TIME_ZONE
    const val BIRTH_TIMEZONE = TIME_ZONE
    const val CREATE_TIME = 6
    const val TIMESTAMP = CREATE_TIME
    const val BIRTH_TIMESTAMP = CREATE_TIME
    const val MEMBER_COUNT = 7
    const val FOLLOWER_COUNT = 8
    const val MESSAGE = 9
    const val FEED_POST_TTL = 10
    const val FEED_MAX_HVS_SIZE = 11
    const val FEED_SIZE_LIMIT = FEED_MAX_HVS_SIZE
}
