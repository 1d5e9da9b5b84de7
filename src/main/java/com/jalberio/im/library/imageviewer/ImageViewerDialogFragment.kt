/*
 * Shows the items of the viewer set up in ViewerManager as pages of a ViewPager2 in a full-screen
 * dialog. onViewCreated puts the adapter on the pager, adds the overlay from ViewerManager's view
 * provider, and feeds the adapter from the paged list in ViewerItemsModel, jumping to the initial
 * item on the first fill. pageCallback and dragListener pass pager and drag events on to
 * ViewerManager's page listener. The released flag lets that listener's onRelease run once,
 * however the dialog closes.
 */
package com.jalberio.im.library.imageviewer

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import imageviewer.DragListener
import imageviewer.IdRes
import imageviewer.LayoutRes2
import imageviewer.StyleRes
import imageviewer.ViewerViewModel
import imageviewer2.ImageViewerAdapter
import imageviewer2.ViewerItemSource
import viewer.MediaItem
import viewer.ViewerManager
import viewer.anim.ViewerAnimator
import viewer.anim.ViewerSettings

/**
 * Full-screen pager over the open viewer's items, one page per item type (photo, large image,
 * video, music). Dragging a page away, the overlay's dismiss action or back closes it.
 */
open class ImageViewerDialogFragment : DialogFragment() {

    /**
     * Makes the fragment a viewer shows; set on the viewer before show().
     */
    abstract class FragmentFactory {
        abstract fun createFragment(): ImageViewerDialogFragment
    }

    /**
     * Read once in onViewCreated; false stops swiping between pages, and later changes do not
     * reach a view already made.
     */
    open val isScrollEnabled: Boolean
        get() = true

    open fun applyImmersionBar() {
    }

    open fun refreshImmersionBar() {
    }

    private var adapter: ImageViewerAdapter? = null
    private var pager: ViewPager2? = null
    private var background: View? = null
    /**
     * Set by whichever of onRelease and onDismiss comes first, and never cleared.
     */
    private var released = false
    private var selectedPosition = -1
    private var selectedHolder: RecyclerView.ViewHolder? = null

    fun adapter(): ImageViewerAdapter = adapter!!

    fun itemCount(): Int = adapter?.itemCount ?: 0

    /**
     * Scoped to this fragment, so a new view of the same fragment gets the same model and the list
     * it holds.
     */
    fun messageSender(): ViewerItemsModel = ViewModelProvider(this).get(ViewerItemsModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 0 means no style was set before onCreate; only then does the viewer theme apply, so a
        // style set by a subclass or caller is kept.
        if (theme == 0) {
            setStyle(STYLE_NORMAL, StyleRes.Theme_Light_NoTitle_ViewerDialog)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes2.fragment_image_viewer_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = ViewerManager.instance
        background = view.findViewById<View>(IdRes.background)?.apply {
            setBackgroundColor(ViewerSettings.instance.backgroundColor)
        }
        val adapter = ImageViewerAdapter(manager.initialId)
        this.adapter = adapter
        // Set before the pager gets the adapter, so pages bound in the first layout already report
        // to dragListener.
        adapter.listener = dragListener
        val pager: ViewPager2 = view.findViewById(IdRes.viewer)
        this.pager = pager
        pager.adapter = adapter
        pager.offscreenPageLimit = 1
        pager.isUserInputEnabled = isScrollEnabled
        pager.registerOnPageChangeCallback(pageCallback)

        view.findViewById<ViewGroup>(IdRes.view_overlay)?.let { container ->
            manager.viewProvider.provideView(container)?.let { overlay ->
                (overlay.parent as? ViewGroup)?.removeView(overlay)
                // A view that still has a parent is detached first, because addView throws
                // IllegalStateException for such a child.
                container.addView(overlay)
            }
        }

        val items = messageSender()
        items.pagedListLiveData().observe(viewLifecycleOwner) { list ->
            val first = adapter.itemCount == 0
            // first is taken before submitting, and the jump runs in the commit callback once the
            // adapter holds the items, only for a list that arrives while the adapter is empty.
            // Example: initial item at index 3 gives setCurrentItem(3, false) with no animation;
            // at index 0 the pager is already there.
            adapter.submitList(list) {
                if (first) {
                    val start = initialPosition()
                    if (start > 0) pager.setCurrentItem(start, false)
                }
            }
        }
        // A model that already holds a list, as when the view is made again, keeps it, and the
        // observer above gets its current value.
        if (!items.hasPagedList()) {
            val config = PagedList.Config.Builder().setPageSize(PAGE_SIZE).build()
            items.setPagedList(
                LivePagedListBuilder(ViewerItemSource().dataSourceFactory(), config)
                    .setInitialLoadKey(initialPosition())
                    .build()
            )
        }

        // Scoped to the activity, so any part of it holding the same ViewerViewModel can close the
        // viewer with an event whose first element is "dismiss"; dismissAllowingStateLoss also
        // works after state is saved.
        ViewModelProvider(requireActivity()).get(ViewerViewModel::class.java).liveData
            .observe(viewLifecycleOwner) { event ->
                if (event?.first == "dismiss") {
                    dismissAllowingStateLoss()
                }
            }
        applyImmersionBar()
    }

    override fun onResume() {
        super.onResume()
        refreshImmersionBar()
    }

    /**
     * Index of the item with the viewer's initial id in its source; 0 when it is not there.
     */
    private fun initialPosition(): Int {
        val id = ViewerManager.instance.initialId
        // indexOfFirst gives -1 when no MediaItem matches, and maxOf lifts it to 0. Example: ids
        // 5, 8, 9 with initial id 8 give 1.
        return maxOf(ViewerManager.instance.itemCallbacks.items.indexOfFirst { (it as? MediaItem)?.id() == id }, 0)
    }

    private fun holderAt(position: Int): RecyclerView.ViewHolder? {
        // Relies on the pager's first child being its RecyclerView; any other child, or no pager,
        // gives null.
        val list = pager?.getChildAt(0) as? RecyclerView ?: return null
        return list.findViewHolderForAdapterPosition(position)
    }

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            ViewerManager.instance.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            val pager = pager ?: return
            // The page may not be laid out yet right after a list change; then it is told once it is.
            val holder = holderAt(position)
            if (holder != null) {
                select(position, holder)
            } else {
                pager.post {
                    if (pager.currentItem == position) {
                        holderAt(position)?.let { select(position, it) }
                    }
                }
            }
        }

        /**
         * The same page is told once, however many ways its selection comes in.
         */
        private fun select(position: Int, holder: RecyclerView.ViewHolder) {
            // A new holder at the same position, such as a rebound page, is reported again.
            if (position == selectedPosition && holder === selectedHolder) return
            selectedPosition = position
            selectedHolder = holder
            ViewerManager.instance.pageListener.onPageSelected(position, holder)
        }

        override fun onPageScrollStateChanged(state: Int) {
            ViewerManager.instance.pageListener.onPageScrollStateChanged(state)
        }
    }

    private val dragListener = object : DragListener {
        override fun onInit(holder: RecyclerView.ViewHolder) {
            ViewerManager.instance.pageListener.onInit(holder)
            // Re-runs selection for the current page once a page finishes its set-up, so a page
            // not yet laid out at onPageSelected is still reported; select drops the repeat.
            pager?.let { pageCallback.onPageSelected(it.currentItem) }
        }

        override fun onDrag(holder: RecyclerView.ViewHolder, view: View, percentage: Float) {
            // The backdrop fades with the drag: a percentage of 0.25 gives alpha 0.75.
            background?.alpha = 1f - percentage
            ViewerManager.instance.pageListener.onDrag(holder, view, percentage)
        }

        override fun onRestore(holder: RecyclerView.ViewHolder, view: View, percentage: Float) {
            background?.alpha = 1f
            ViewerManager.instance.pageListener.onRestore(holder, view, percentage)
        }

        /**
         * A page dragged far enough closes the viewer, moving back onto the view it was opened
         * from when that view is still known.
         */
        override fun onRelease(holder: RecyclerView.ViewHolder, view: View) {
            // A second release, or one after onDismiss has already reported, does nothing.
            if (released) return
            released = true
            ViewerManager.instance.pageListener.onRelease(holder, view)
            background?.animate()?.setDuration(ViewerSettings.instance.animationDuration)?.alpha(0f)?.start()
            val id = adapter?.getItemId(holder.bindingAdapterPosition) ?: -1L
            val startView = ViewerManager.instance.imageProvider.getImageView(id)
            ViewerAnimator.instance.openViewer(this@ImageViewerDialogFragment, startView, holder)
        }
    }

    /**
     * Every way of closing tells the page listener once, so customizers restore what they changed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // Runs only when no drag release happened. The current page's holder is then reported with
        // its item view as the dragged view, and when the pager or holder is gone nothing is
        // reported but released is still set.
        if (!released) {
            released = true
            val position = pager?.currentItem ?: -1
            holderAt(position)?.let { ViewerManager.instance.pageListener.onRelease(it, it.itemView) }
        }
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        // The callback object outlives the view, so it is unregistered and the pager dropped;
        // posted selections then get null from holderAt.
        pager?.unregisterOnPageChangeCallback(pageCallback)
        pager = null
        background = null
        selectedHolder = null
        super.onDestroyView()
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
