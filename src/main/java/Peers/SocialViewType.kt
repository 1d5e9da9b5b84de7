package Peers

/**
 * Views of the contact list that a contact can be bound to or hidden from (osnSocialView*).
 */
object SocialViewType {
    const val NORMAL = 0
}
