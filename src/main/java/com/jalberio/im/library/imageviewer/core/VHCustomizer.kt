package com.jalberio.im.library.imageviewer.core

/**
 * The library's name for the hook that sets up and binds each page.
 */
typealias VHCustomizer = viewer.ViewHolderBinder
