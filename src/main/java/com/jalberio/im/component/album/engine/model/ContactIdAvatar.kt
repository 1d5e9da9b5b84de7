package com.jalberio.im.component.album.engine.model

/**
 * Holds an id that defaults to -1 and a community flag; equality compares both fields.
 */
data class ContactIdAvatar(var id: Int = -1, var isCommunity: Boolean = false)
