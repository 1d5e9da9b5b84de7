package com.jalberio.im.library.imageviewer

import androidx.fragment.app.FragmentActivity
import viewer.ImageProvider
import viewer.ItemCallbacks
import viewer.ViewHolderBinder
import viewer.ViewProvider
import viewer.ViewerEvents
import viewer.ViewerManager
import viewer.ViewerPageListener

/**
 * Builds one full-screen viewer: its loader fills the pages, source gives the items, viewProvider
 * finds the on-screen view a page opens from, and initialId picks the first page. Customizers add
 * their hooks before show().
 */
open class ImageViewer(
    private val host: FragmentActivity,
    private val loader: ViewerEvents,
    private val source: ItemCallbacks,
    private val viewProvider: ImageProvider,
    private val initialId: Long
) : ViewerRegistry {

    private var fragmentFactory: ImageViewerDialogFragment.FragmentFactory? = null
    private var binder: ViewHolderBinder = object : ViewHolderBinder {}
    private var overlay: ViewProvider = object : ViewProvider {}
    private var pageListener: ViewerPageListener = object : ViewerPageListener {}

    fun setFragmentFactory(factory: ImageViewerDialogFragment.FragmentFactory) {
        fragmentFactory = factory
    }

    override fun setViewHolderBinder(binder: ViewHolderBinder) {
        this.binder = binder
    }

    override fun setViewProvider(provider: ViewProvider) {
        overlay = provider
    }

    override fun setPageListener(listener: ViewerPageListener) {
        pageListener = listener
    }

    fun setViewerPageListener(listener: ViewerPageListener) = setPageListener(listener)

    fun setVHCustomizer(binder: ViewHolderBinder) = setViewHolderBinder(binder)

    fun setOverlayCustomizer(provider: ViewProvider) = setViewProvider(provider)

    fun setViewerCallback(listener: ViewerPageListener) = setPageListener(listener)

    /**
     * Hands the parts to ViewerManager and shows the dialog, tagged with its class's simple name so
     * customizers can find it.
     */
    fun show() {
        ViewerManager.instance.setup(loader, source, viewProvider, overlay, binder, pageListener, initialId)
        val fragment = fragmentFactory?.createFragment() ?: ImageViewerDialogFragment()
        fragment.show(host.supportFragmentManager, fragment::class.java.simpleName)
    }
}

/** Names under which callers hand the viewer to their customizers. */
typealias ViewerBuilder = ImageViewer

typealias ViewerConfigurator = ImageViewer

typealias ImageViewerBuilder = ImageViewer
