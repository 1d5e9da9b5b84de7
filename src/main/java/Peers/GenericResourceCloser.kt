package Peers

/**
 * Actions of a feed notification (FeedNotificationData.action), as FeedNotificationAction numbers
 * them: a post, a comment or reply to the account, or one in a thread it follows.
 */
object GenericResourceCloser {
    const val ACTION_POST = FeedNotificationAction.FEED_POST
    const val ACTION_COMMENT_TO_ME = FeedNotificationAction.FEED_COMMENT
    const val ACTION_REPLY_TO_ME = FeedNotificationAction.FEED_COMMENT_REPLY
    const val ACTION_COMMENT = 7
    const val ACTION_REPLY = 8
    const val replyAction = ACTION_REPLY
}
