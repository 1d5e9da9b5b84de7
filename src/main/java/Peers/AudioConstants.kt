package Peers

/**
 * Audio codec ids of voice messages and posts.
 */
object AudioConstants {
    const val CODEC_ID_AAC = 1
}
