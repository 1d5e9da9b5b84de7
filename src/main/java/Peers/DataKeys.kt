package Peers

/**
 * Keys of a contact's data (osnContactGetData / SetData, osne_contactdata_*).
 */
object DataKeys {
    /** The conversation background image. */
    const val CHAT_BACKGROUND = 0
    const val CONTACT_BACKGROUND = CHAT_BACKGROUND
    const val CONTACT_WALLPAPER = CHAT_BACKGROUND
}
