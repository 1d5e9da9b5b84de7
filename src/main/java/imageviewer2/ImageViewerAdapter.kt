/*
 * Feeds a paged list of ViewerItem entries to a RecyclerView. Each item's type picks a photo,
 * subsampling, video or music holder, and any other type gets a blank full-size placeholder. A
 * full bind calls bind with the item's MediaItem, while a bind carrying the payload value 10 calls
 * bindViewer instead. Drag events from every holder pass through one forwarding callback to
 * whatever listener is set at that moment. The item whose id was given to the constructor calls
 * the listener's onInit on its first full bind.
 */
package imageviewer2

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.viewer.holder.MusicViewHolder
import app.viewer.holder.PhotoViewHolder
import app.viewer.holder.PlaceholderViewHolder
import app.viewer.holder.SubsamplingViewHolder
import app.viewer.holder.VideoViewHolder
import imageviewer.DragListener
import imageviewer.LayoutRes2
import viewer.MediaItem
import viewer.anim.ViewInflater
import viewer.anim.ViewerSettings

/**
 * pendingItemId names the item that should report onInit when it is first bound; -1 marks that
 * nothing is pending.
 */
class ImageViewerAdapter(private var pendingItemId: Long) : PagedListAdapter<ViewerItem,
        RecyclerView.ViewHolder>(ViewerItemDiffCallback.create()) {

    private val payloadType: Int = 10

    /**
     * Returns null instead of throwing when getItem fails, so the id and view-type lookups fall
     * back to -1.
     */
    fun getViewerItem(position: Int): ViewerItem? {
        return try {
            getItem(position)
        } catch (ex: Exception) {
            null
        }
    }

    var listener: DragListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An empty payload list sends this call to the full-bind branch.
        onBindViewHolder(holder, position, arrayListOf())
    }

    override fun getItemId(position: Int): Long {
        return getViewerItem(position)?.id ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        // -1, and any type other than 1 to 4, gets the placeholder holder in onCreateViewHolder.
        return getViewerItem(position)?.type ?: -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payload binds only act on payloads equal to payloadType. Any other payload is ignored
        // and the holder stays as it was.
        if (!payloads.isNullOrEmpty()) {
            for (payload in payloads) {
                val viewerItem: ViewerItem? = getItem(position)
                if (payload == payloadType) {
                    when (holder) {
                        is PhotoViewHolder -> {
                            // An item whose extra is not a MediaItem is left unbound.
                            viewerItem?.extra.let {
                                if (it != null && it is MediaItem) {
                                    holder.bindViewer(it)
                                }
                            }
                        }
                        is SubsamplingViewHolder -> {
                            viewerItem?.extra.let {
                                if (it != null && it is MediaItem) {
                                    holder.bindViewer(it)
                                }
                            }
                        }
                        is VideoViewHolder -> {
                            viewerItem?.extra.let {
                                if (it != null && it is MediaItem) {
                                    holder.bindViewer(it)
                                }
                            }
                        }
                        is MusicViewHolder -> {
                            viewerItem?.extra.let {
                                if (it != null && it is MediaItem) {
                                    holder.bindViewer(it)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (ViewerSettings.instance.isEnabled) Log.i("viewer", "onBindViewHolder ${position}")
            val viewerItem: ViewerItem? = getItem(position)
            // A PlaceholderViewHolder matches no branch, so it is never bound.
            when (holder) {
                is PhotoViewHolder -> {
                    viewerItem?.extra.let {
                        if (it != null && it is MediaItem) {
                            holder.bind(it)
                        }
                    }
                }
                is SubsamplingViewHolder -> {
                    viewerItem?.extra.let {
                        if (it != null && it is MediaItem) {
                            holder.bind(it)
                        }
                    }
                }
                is VideoViewHolder -> {
                    viewerItem?.extra.let {
                        if (it != null && it is MediaItem) {
                            holder.bind(it)
                        }
                    }
                }
                is MusicViewHolder -> {
                    viewerItem?.extra.let {
                        if (it != null && it is MediaItem) {
                            holder.bind(it)
                        }
                    }
                }
            }
            // Fires onInit for the requested item and clears pendingItemId even when no listener
            // is set, so that item does not trigger onInit again.
            if (viewerItem?.id == pendingItemId) {
                listener?.onInit(holder)
                pendingItemId = -1L
            }
        }
    }

    /**
     * Type 1 is photo, 2 subsampling, 3 video and 4 music. Each holder gets forwardingCallback
     * rather than listener, so a listener set later still receives its events.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                2 -> SubsamplingViewHolder(ViewInflater.inflate(parent, LayoutRes2.item_imageviewer_subsampling), forwardingCallback)
                4 -> MusicViewHolder(ViewInflater.inflate(parent, LayoutRes2.item_imageviewer_music), forwardingCallback)
                1 -> PhotoViewHolder(ViewInflater.inflate(parent, LayoutRes2.item_imageviewer_photo), forwardingCallback)
                3 -> VideoViewHolder(ViewInflater.inflate(parent, LayoutRes2.item_imageviewer_video), forwardingCallback)
                else -> {
                    // Pages of a ViewPager2 must fill it, so the blank view gets match_parent.
                    PlaceholderViewHolder(View(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    })
                }
            }

    // Passes the holders' drag events on to the current listener, if any.
    private val forwardingCallback: DragListener = object : DragListener {
        // Each override reads listener at call time and does nothing when it is null.
        override fun onInit(holder: RecyclerView.ViewHolder) {
            listener?.onInit(holder)
        }

        override fun onDrag(holder: RecyclerView.ViewHolder, target: View, diffRatio: Float) {
            listener?.onDrag(holder, target, diffRatio)
        }

        override fun onRestore(holder: RecyclerView.ViewHolder, target: View, diffRatio: Float) {
            listener?.onRestore(holder, target, diffRatio)
        }

        override fun onRelease(holder: RecyclerView.ViewHolder, target: View) {
            listener?.onRelease(holder, target)
        }
    }
}
