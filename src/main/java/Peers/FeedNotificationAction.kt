/*
 * Numbers the kinds 0 to 6. The feed-prefixed names repeat the first six values; NO_ICON has no
 * second name.
 */
package Peers

/**
 * Kinds of an entry in the feed notification list.
 */
object FeedNotificationAction {
    const val BLANK = 0
    const val POST_UPDATED = 1
    const val LIKE_POST = 2
    const val LIKE_COMMENT = 3
    const val COMMENT_POST = 4
    const val REPLY_COMMENT = 5
    const val NO_ICON = 6

    const val FEED_POST = BLANK
    const val UPDATE_FEED = POST_UPDATED
    const val LIKE_FEED_POST = LIKE_POST
    const val LIKE_FEED_COMMENT = LIKE_COMMENT
    const val FEED_COMMENT = COMMENT_POST
    const val FEED_COMMENT_REPLY = REPLY_COMMENT
}
