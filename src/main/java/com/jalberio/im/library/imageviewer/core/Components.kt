package com.jalberio.im.library.imageviewer.core

import viewer.ViewerManager

/**
 * The library's access to the parts of the open viewer, kept in ViewerManager.
 */
object Components {
    fun requireVHCustomizer(): VHCustomizer = ViewerManager.instance.viewHolderBinder

    fun requireImageLoader(): ImageLoader = ViewerManager.instance.mediaLoader
}
