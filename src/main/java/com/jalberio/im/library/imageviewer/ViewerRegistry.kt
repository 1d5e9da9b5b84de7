package com.jalberio.im.library.imageviewer

import viewer.ViewHolderBinder
import viewer.ViewProvider
import viewer.ViewerPageListener

/**
 * Where a customizer registers its hooks on a viewer before it is shown.
 */
interface ViewerRegistry {
    fun setViewHolderBinder(binder: ViewHolderBinder)

    fun setViewProvider(provider: ViewProvider)

    fun setPageListener(listener: ViewerPageListener)
}
