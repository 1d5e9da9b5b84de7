package com.jalberio.im.component.commonui.textview.link

/**
 * The kinds of text that LinkTextView finds and makes clickable; MODE_NONE matches nothing on its
 * own. LinkItem parcels store the constant's name.
 */
enum class AutoLinkMode {
    MODE_HASH_TAG,
    MODE_MENTION,
    MODE_URL,
    MODE_PHONE,
    MODE_EMAIL,
    MODE_CUSTOM,
    MODE_JALBERIO_LINK,
    MODE_NONE,
}
