package com.jalberio.im.library.imageviewer

/**
 * The library's name for the listener that gets each page's drag events.
 */
typealias ImageViewerAdapterListener = imageviewer.DragListener
