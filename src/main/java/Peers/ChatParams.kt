package Peers

/**
 * The "app" of a chat message: which part of the app sent it and reads it. Messages the app sends
 * itself carry the messenger app; the message receiver handles the three apps listed.
 */
object ChatParams {
    /** The messenger: text, media, files, voice, links, feed posts and space messages. */
    const val DEFAULT = 0
    const val DEFAULT_VALUE = DEFAULT
    const val value = DEFAULT
    const val chatType = DEFAULT
    const val CHAT_TYPE = DEFAULT
    const val sendMode = DEFAULT
    const val contentType = DEFAULT
    const val MESSAGE_TYPE = DEFAULT
    const val RequestType_Text = DEFAULT
    const val CHAT_PARAM_PUBLIC = DEFAULT
    const val SYSTEM = DEFAULT

    const val APP_PRIMARY = DEFAULT
    /** Calls (WebRTC signals). */
    const val APP_SECONDARY = 1
    /** The nearby mesh. */
    const val APP_TERTIARY = 2
}
