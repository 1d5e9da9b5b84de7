package com.jalberio.im.component.album.engine.model

/**
 * Holds a greeting and a community flag; data-class equality compares both fields.
 */
data class ContactGreetingAvatar(var greeting: String = "", var isCommunity: Boolean = false)
