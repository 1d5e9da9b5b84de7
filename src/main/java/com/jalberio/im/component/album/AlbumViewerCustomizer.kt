/*
 * Customizes the album image viewer. process stores the activity, looks up its ViewerViewModel,
 * observes the activity's lifecycle and registers itself as binder and page listener on the
 * builder, so it must be called before the pages bind. initialize overlays a custom layout on each
 * page and wires taps. onPageSelected tracks the one page whose video may play, and onPause,
 * onDestroy and onRelease act only on that tracked page.
 */
package com.jalberio.im.component.album

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import com.jalberio.im.component.utils.extension.findItemView
import com.jalberio.im.component.utils.extension.inflateView
import com.jalberio.im.component.utils.extension.setDebouncedClick
import com.jalberio.im.library.imageviewer.ViewerBuilder
import com.jalberio.im.library.imageviewer.video.ExoVideoView
import imageviewer.IdRes
import imageviewer.ViewerViewModel
import viewer.ViewHolderBinder
import viewer.ViewerPageListener

/**
 * Pages of the album preview: a tap on a picture closes the viewer, a tap on a video plays or
 * pauses it, and only the selected page's player runs.
 */
class AlbumViewerCustomizer : LifecycleObserver, ViewHolderBinder, ViewerPageListener {
    /**
     * Held only between process and release; release sets it back to null.
     */
    private var activity: FragmentActivity? = null
    private var viewerActions: ViewerViewModel? = null
    /**
     * The selected page, kept only when it has a video view; null otherwise.
     */
    private var lastVideoVH: RecyclerView.ViewHolder? = null

    /**
     * If this is not called first, viewerActions stays null and taps on pictures do not dismiss
     * the viewer.
     */
    fun process(activity: FragmentActivity, builder: ViewerBuilder) {
        this.activity = activity
        viewerActions = ViewModelProvider(activity).get(ViewerViewModel::class.java)
        activity.lifecycle.addObserver(this)
        builder.setViewHolderBinder(this)
        builder.setPageListener(this)
    }

    private fun videoViewOf(viewHolder: RecyclerView.ViewHolder?): ExoVideoView? =
        viewHolder?.findItemView(IdRes.videoView) as? ExoVideoView

    /**
     * Pausing the activity pauses the playing video without releasing it, so it can resume later.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        videoViewOf(lastVideoVH)?.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        release()
    }

    /** Types: 1 photo, 2 long image, 3 video, 4 music. */
    override fun initialize(type: Int, viewHolder: RecyclerView.ViewHolder) {
        (viewHolder.itemView as? ViewGroup)?.let {
            it.addView(it.inflateView(LayoutRes2.item_album_viewer_custom_layout))
        }
        // Photo and long-image taps post a dismiss. Video and music pages get an extra overlay,
        // and a tap on the player toggles play and pause.
        when (type) {
            1 -> viewHolder.findItemView(IdRes.photoView)?.setDebouncedClick { viewerActions?.postDismiss() }
            2 -> viewHolder.findItemView(IdRes.subsamplingView)?.setDebouncedClick { viewerActions?.postDismiss() }
            3, 4 -> {
                (viewHolder.itemView as? ViewGroup)?.let {
                    it.addView(it.inflateView(LayoutRes2.item_video_custom_layout))
                }
                val videoView = videoViewOf(viewHolder)
                videoView?.setOnClickListener { videoView.togglePlayPause() }
            }
        }
    }

    override fun onPageSelected(position: Int, holder: RecyclerView.ViewHolder) {
        // Moving to another page resets the previous player, so only one video runs at a time.
        // Selecting the same holder again leaves it playing.
        if (lastVideoVH !== holder) {
            videoViewOf(lastVideoVH)?.reset()
        }
        // A page without a video view clears the tracking, so a later pause or release does not
        // touch a stale holder.
        lastVideoVH = if (videoViewOf(holder) != null) holder else null
    }

    override fun onRelease(holder: RecyclerView.ViewHolder, view: View) {
        release()
    }

    /**
     * Reached from either ON_DESTROY or onRelease. Because it clears the tracked holder and the
     * activity, a second call finds nothing to release.
     */
    private fun release() {
        videoViewOf(lastVideoVH)?.release()
        lastVideoVH = null
        activity?.lifecycle?.removeObserver(this)
        activity = null
    }
}
