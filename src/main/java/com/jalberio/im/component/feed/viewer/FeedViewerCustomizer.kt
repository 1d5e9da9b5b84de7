/*
 * Customizes an image viewer for the feed. attach registers this object on a ViewerRegistry as
 * item binder, overlay provider and page listener, and turns taps into events on the
 * activity-scoped ViewerViewModel. provideView inflates the overlay once and keeps its action
 * containers. onPageSelected records the page and holder that the overlay and download clicks
 * read. onRelease fades the decor out, and clearViews then drops every view reference and the
 * activity, so attach must run again before the instance is reused.
 */
package com.jalberio.im.component.feed.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import imageviewer.ViewerViewModel;
import imageviewer.IdRes;

import Peers.AppConstants;

import com.jalberio.im.component.feed.activity.FeedProfileActivity;
import com.jalberio.im.component.utils.extension.DialogWindowUtils;
import com.jalberio.im.component.utils.extension.findItemView;
import com.jalberio.im.component.utils.extension.inflateView;
import com.jalberio.im.component.utils.extension.setDebouncedClick;
import com.jalberio.im.component.utils.extension.setSafeClickListener;
import com.jalberio.im.core.BaseActivity;
import com.jalberio.im.library.imageviewer.ViewerRegistry;

import logging.Logger;

import viewer.MediaItem;
import viewer.ViewHolderBinder;
import viewer.ViewProvider;
import viewer.ViewerPageListener;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

class FeedViewerCustomizer : ViewHolderBinder,
        ViewProvider,
        ViewerPageListener {

    private var activity: BaseActivity? = null
    private var backgroundView: View? = null

    private var viewModel: ViewerViewModel? = null
    private var pageCounter: TextView? = null
    private var captionView: TextView? = null
    private var titleView: TextView? = null
    private var overlayView: View? = null

    private var actionsContainer: View? = null
    private var attachContainer: View? = null
    private var forwardContainer: View? = null
    private var editContainer: View? = null
    private var downloadContainer: View? = null

    /**
     * Stays -1 until onPageSelected first runs, so an overlay button tapped before then posts -1
     * as the page.
     */
    private var currentPage = -1
    private var currentHolder: RecyclerView.ViewHolder? = null
    private var displayMode = AppConstants.NORMAL

    fun attach(activity: FragmentActivity, viewer: ViewerRegistry) {
        this.activity = activity as BaseActivity
        // The ViewModel is scoped to the activity, so other components of the same activity that
        // ask for ViewerViewModel get this instance and its posted events.
        viewModel = ViewModelProvider(activity).get(
            ViewerViewModel::class.java
        )
        viewer.setViewHolderBinder(this)
        viewer.setViewProvider(this)
        viewer.setPageListener(this)
    }

    private fun clearViews() {
        activity?.let {
            // Restores the navigation bar color and, on FeedProfileActivity only, reinitializes
            // its status bar before the activity reference is dropped below.
            it.window?.navigationBarColor = DialogWindowUtils.getBottomNavigationColor()
            ((it as? FeedProfileActivity)?.bottomHelperScroll)?.initStatusBar()
        }

        backgroundView = null

        pageCounter = null
        captionView = null
        titleView = null
        overlayView = null
        actionsContainer = null
        attachContainer = null
        forwardContainer = null
        editContainer = null
        downloadContainer = null
        currentHolder = null

        activity = null
    }

    override fun initialize(type: Int, holder: RecyclerView.ViewHolder) {
        // Only a ViewGroup item view takes the custom layout; other item views still get the
        // dismiss tap.
        val viewGroup = holder.itemView as? ViewGroup
        viewGroup?.let {
            it.addView(it.inflateView(LayoutRes2.item_message_viewer_custom_layout))
        }
        // Item type 1 holds a photo view, type 2 a subsampling view.
        when (type) {
            1 -> {
                holder.findItemView(IdRes.photoView)?.setDebouncedClick {
                    viewModel?.postDismiss()
                }
            }

            2 -> {
                holder.findItemView(IdRes.subsamplingView)?.setDebouncedClick {
                    viewModel?.postDismiss()
                }
            }

            else -> Unit
        }
    }

    override fun bind(position: Int, item: MediaItem, holder: RecyclerView.ViewHolder) {
        // downloadContainer is set only by provideView, so nothing is set before the overlay
        // exists; each bind replaces the listener, so the last bound holder becomes the fallback.
        downloadContainer?.setSafeClickListener {
            // Prefers the selected page's holder, so a download tap acts on the image on screen
            // rather than on the item bound last.
            val photoView = (currentHolder ?: holder).findItemView(IdRes.photoView)
            if (photoView != null) {
                val url = photoView.tag
                // The photo view's tag carries the image path; a null or non-String tag makes the
                // tap do nothing.
                if (photoView.tag != null && url is String) {
                    viewModel?.postDownloadClickedPath(url)
                }
            }
        }
    }

    override fun provideView(container: ViewGroup): View {
        // Returns the cached overlay when present, so later calls reuse the same view and
        // listeners until clearViews resets it.
        return overlayView?.let {
            return it
        } ?: run {
            val overlay = container.inflateView(LayoutRes2.item_layout_image_viewer_overlay_actions)
            overlayView = overlay
            overlay?.let {
                it.visibility = View.VISIBLE
                val layContainer = overlay.findViewById<View>(ResourceIds.view_activity_title_back)

                actionsContainer =
                    overlay.findViewById(ResourceIds.view_image_viewer_actions_container)
                actionsContainer?.visibility = View.VISIBLE

                attachContainer =
                    overlay.findViewById(ResourceIds.view_image_viewer_attach_container)
                forwardContainer =
                    overlay.findViewById(ResourceIds.view_image_viewer_forward_container)
                editContainer = overlay.findViewById(ResourceIds.view_image_viewer_edit_container)
                downloadContainer =
                    overlay.findViewById(ResourceIds.view_image_viewer_download_button_container)

                // Forward, attach and edit start hidden, though their listeners below are still
                // set.
                forwardContainer?.visibility = View.GONE
                attachContainer?.visibility = View.GONE
                editContainer?.visibility = View.GONE
                layContainer.setOnClickListener {
                    viewModel?.postDismiss()
                }
                attachContainer?.setSafeClickListener {
                    viewModel?.postAttachClicked(currentPage)
                }
                forwardContainer?.setSafeClickListener {
                    viewModel?.postForwardClicked(currentPage)
                }
                editContainer?.setSafeClickListener {
                    viewModel?.postDismiss()
                    // Dismiss is posted first and the edit event 250 ms later; currentPage is read
                    // when the delayed action runs, not at tap time.
                    overlay.postDelayed({ viewModel?.postEditClicked(currentPage) }, 250)
                }
            }
            overlayView!!
        }
    }

    override fun onPageSelected(position: Int, holder: RecyclerView.ViewHolder) {
        Logger.d("MyViewerCustomizer onPageSelected $position")
        currentPage = position
        currentHolder = holder
        pageCounter?.text = "$position"
    }

    override fun onRelease(holder: RecyclerView.ViewHolder, view: View) {
        Logger.d("MyViewerCustomizer onRelease")
        // Both fades take 200 ms to reach alpha 0; clearViews runs right after they start rather
        // than waiting for them to end.
        holder.findItemView(ResourceIds.customizeDecor)?.animate()?.setDuration(200)?.alpha(0f)
            ?.start()
        backgroundView?.animate()?.setDuration(200)?.alpha(0f)?.start()
        clearViews()
    }

    fun setDisplayMode(mode: Int) {
        displayMode = mode
    }
}
