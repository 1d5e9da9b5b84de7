/*
 * Holds one video page of the viewer list. It finds the cover image, video view, play icon and
 * recall cover in the item layout, and passes the video view's drag, restore and release events to
 * the adapter listener along with this holder. Item setup and loading go to the customizer and
 * image loader taken from Components. Call order: construction registers the listener and
 * initializes the customizer. bind tags the view, runs the customizer, then loads. load only loads
 * again. recalled shuts the page down.
 */
package com.jalberio.im.library.imageviewer.viewholders

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.jalberio.im.library.imageviewer.ImageViewerAdapterListener
import app.res2.ResourceIds
import imageviewer.IdRes
import com.jalberio.im.library.imageviewer.core.Components
import com.jalberio.im.library.imageviewer.core.Photo
import com.jalberio.im.library.imageviewer.video.ExoVideoView2

class VideoViewHolder(
    private val containerView: View,
    callback: ImageViewerAdapterListener
) : RecyclerView.ViewHolder(containerView) {

    /**
     * The layout must contain all four ids, because a missing view makes construction fail when it
     * is assigned to these non-null properties.
     */
    var imageView: ImageView = containerView.findViewById(ResourceIds.imageView)
    var videoView: ExoVideoView2 = containerView.findViewById(IdRes.videoView)
    var playIcon: ImageView = containerView.findViewById(IdRes.playIcon)
    var recallCover: View = containerView.findViewById(ResourceIds.view_recall_cover);

    init {
        // Each event is passed on with this holder added, so the adapter listener knows which page
        // is being dragged or released.
        videoView.addListener(object : ExoVideoView2.Listener {
            override fun onDrag(view: ExoVideoView2, fraction: Float) {
                callback.onDrag(this@VideoViewHolder, view, fraction)
            }

            override fun onRestore(view: ExoVideoView2, fraction: Float) {
                callback.onRestore(this@VideoViewHolder, view, fraction)
            }

            override fun onRelease(view: ExoVideoView2) {
                callback.onRelease(this@VideoViewHolder, view)
            }
        })

        // 3 is the video item type
        Components.requireVHCustomizer().initialize(3, this)
    }

    fun bind(item: Photo) {
        // Stores the id, the item and this holder on the video view under separate keys, so they
        // can be read back from the view alone.
        videoView.setTag(IdRes.viewer_adapter_item_key, item.id())
        videoView.setTag(IdRes.viewer_adapter_item_data, item)
        videoView.setTag(IdRes.viewer_adapter_item_holder, this)
        Components.requireVHCustomizer().bind(
            3,
            item,
            this
        )
        // Loading comes after the customizer's bind, so the customizer has already run for this
        // item when the image loader starts.
        Components.requireImageLoader().loadVideo(videoView, item, this)
    }

    /**
     * Loads the video again without re-tagging the view or running the customizer.
     */
    fun load(item: Photo) {
        Components.requireImageLoader().loadVideo(videoView, item, this)
    }

    fun updateProgress(item: Photo) {
        Components.requireImageLoader().updateProgress(item, this)
    }

    /**
     * Shows the cover and turns off dragging, double tap and the play icon. It resets and then
     * releases the player before the image loader handles the recall. bind and load do not undo
     * any of these settings.
     */
    fun recalled(data: Photo) {
        this.recallCover.visibility = View.VISIBLE
        videoView.setDragAllowed(false)
        videoView.setEnableDoubleTap(false)
        playIcon.visibility=View.GONE
        playIcon.setEnabled(false)
        videoView.reset()
        videoView.release()
        Components.requireImageLoader().recall(data, this)
    }
}
