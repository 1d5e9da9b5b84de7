package Peers

/**
 * The audio kind of a voice message sent with osnChatSendAudio.
 */
object AudioParams {
    /** AAC, as the recorder writes it. */
    const val audioType = AudioConstants.CODEC_ID_AAC
}
