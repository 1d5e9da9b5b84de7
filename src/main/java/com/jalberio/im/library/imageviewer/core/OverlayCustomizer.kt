package com.jalberio.im.library.imageviewer.core

/**
 * The library's name for the hook that provides the overlay drawn above the pages.
 */
typealias OverlayCustomizer = viewer.ViewProvider
