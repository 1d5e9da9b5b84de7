package com.jalberio.im.library.imageviewer

/**
 * The library's name for the activity-scoped model that carries the overlay's actions.
 */
typealias ImageViewerActionViewModel = imageviewer.ViewerViewModel
