package com.jalberio.im.library.imageviewer.core

/**
 * The library's name for the page and drag listener.
 */
typealias ViewerCallback = viewer.ViewerPageListener
