package Peers

/**
 * Flag keys of a community and of a member in it (osnCommunitySetFlag / GetFlag).
 */
object CommunityFlag {
    const val FAVORITE = 0
    const val ADMIN = 1
    const val MODERATOR = 2
    const val MUTED = 3
    const val BANNED = 4
    const val HIDDEN = 5
}
