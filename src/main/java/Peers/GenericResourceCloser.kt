package Peers

/**
 * Actions of a feed notification: what happened to a post of the account or to its comments.
 */
object GenericResourceCloser {
    const val ACTION_POST = 0
    const val ACTION_COMMENT = 1
    const val ACTION_COMMENT_TO_ME = 2
    const val ACTION_REPLY = 3
    const val ACTION_REPLY_TO_ME = 4
    const val replyAction = ACTION_REPLY
}
