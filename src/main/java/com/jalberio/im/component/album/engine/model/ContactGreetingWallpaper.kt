package com.jalberio.im.component.album.engine.model

/**
 * Wraps one greeting string, empty by default; equality compares only that string.
 */
data class ContactGreetingWallpaper(var greeting: String = "")
