package com.jalberio.im.library.imageviewer.core

/**
 * The library's name for a viewer item.
 */
typealias Photo = viewer.MediaItem
