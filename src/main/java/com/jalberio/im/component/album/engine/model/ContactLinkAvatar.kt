package com.jalberio.im.component.album.engine.model

/**
 * Holds a link and a community flag; the flag has no default, so callers must pass it.
 */
data class ContactLinkAvatar(var longLink: String = "", var isCommunity: Boolean)
