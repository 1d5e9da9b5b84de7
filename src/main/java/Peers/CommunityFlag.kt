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

    // Properties of the space itself, chosen when it is created (osnCommunityCreate).
    const val PUBLIC = 6
    const val LINKABLE = 7
    const val FREELY_EDIT = 8
}
