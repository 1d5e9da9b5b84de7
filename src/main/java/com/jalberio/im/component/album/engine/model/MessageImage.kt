package com.jalberio.im.component.album.engine.model

/**
 * Holds an offload string and a GIF flag; equality compares both fields.
 */
data class MessageImage(var offload: String = "", var isGif: Boolean = false)
