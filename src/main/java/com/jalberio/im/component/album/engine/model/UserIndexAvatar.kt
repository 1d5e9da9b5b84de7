package com.jalberio.im.component.album.engine.model

/**
 * Holds one index that defaults to -1; equality compares only that index.
 */
data class UserIndexAvatar(var index: Int = -1)
