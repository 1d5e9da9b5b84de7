package com.jalberio.im.library.imageviewer.core

/**
 * The library's name for the loader that fills each page's views.
 */
typealias ImageLoader = viewer.ViewerEvents
