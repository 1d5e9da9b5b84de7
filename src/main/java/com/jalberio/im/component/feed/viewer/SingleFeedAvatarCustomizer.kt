/*
 * Adapts an image viewer to a single feed avatar by registering one object as its view-holder
 * customizer, overlay customizer and page callback. process must run first: it stores the activity
 * and fetches the action view model that every click forwards to. The viewer then calls
 * provideView to get a lazily built overlay, calls initialize and bind for each page holder, and
 * calls onPageSelected as pages change. onRelease fades the decor, and release drops every held
 * view and the activity, so the next show needs process and provideView again.
 */
package com.jalberio.im.component.feed.viewer

import com.jalberio.im.component.utils.extension.DialogWindowUtils
import Peers.AppConstants
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.res2.LayoutRes2
import app.res2.ResourceIds
import imageviewer.IdRes
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.utils.extension.find
import com.jalberio.im.component.utils.extension.inflate
import com.jalberio.im.component.utils.extension.setOnClickCallback
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.library.imageviewer.ImageViewerActionViewModel
import com.jalberio.im.library.imageviewer.ImageViewerBuilder
import com.jalberio.im.library.imageviewer.core.OverlayCustomizer
import com.jalberio.im.library.imageviewer.core.Photo
import com.jalberio.im.library.imageviewer.core.VHCustomizer
import com.jalberio.im.library.imageviewer.core.ViewerCallback

import timber.log.Timber

class SingleFeedAvatarCustomizer : VHCustomizer, OverlayCustomizer, ViewerCallback {

    private var activity: BaseActivity? = null
    var peerId: Int = AppConstants.SELF_ID

    fun process(activity: FragmentActivity, builder: ImageViewerBuilder) {
        // Throws a ClassCastException if the activity is not a BaseActivity. The view model is
        // scoped to the activity, so it lives as long as that activity does.
        this.activity = activity as BaseActivity
        viewerActions = ViewModelProvider(activity).get(ImageViewerActionViewModel::class.java)
        with(builder) {
            setVHCustomizer(this@SingleFeedAvatarCustomizer)
            setOverlayCustomizer(this@SingleFeedAvatarCustomizer)
            setViewerCallback(this@SingleFeedAvatarCustomizer)
        }
    }


    override fun initialize(type: Int, viewHolder: RecyclerView.ViewHolder) {
        with(viewHolder) {
            val parent = itemView as? ViewGroup
            parent?.run {
                // Adds the custom item layout to every holder whose root is a ViewGroup; other
                // roots get none.
                addView(inflate(LayoutRes2.item_photo_custom_layout))
            }
            // Type 1 wires taps on the plain photo view to dismiss, and type 2 wires taps on the
            // subsampling view; other types get no tap handling.
            when (type) {
                1 -> {
                    find<View>(IdRes.photoView)?.setOnClickCallback {
                        viewerActions?.dismiss()
                    }
                }

                2 -> {
                    find<View>(IdRes.subsamplingView)?.setOnClickCallback {
                        viewerActions?.dismiss()
                    }

                }

                else -> {}
            }
        }
    }

    override fun bind(
        type: Int,
        data: Photo,
        viewHolder: RecyclerView.ViewHolder
    ) {
        with(viewHolder) {
            // The single overlay download button gets a new listener on every bind. download stays
            // null until provideView has run, so binds made before that set nothing.
            download?.setOnDebouncedClickListener {
                // Reads the path from the tag on the selected page's photo view, falling back to
                // this holder before any page is selected; tags that are not Strings are ignored.
                val key = (selectedHolder ?: this).find<View>(IdRes.photoView)?.tag
                if (key is String) {
                    viewerActions?.downloadPathClicked(key)
                }
            }
        }
    }


    private var indicatorDecor: View? = null
    private var indicator: TextView? = null
    private var pre: TextView? = null
    private var next: TextView? = null

    private var surface: View? = null

    private var actionsContainer: View? = null
    private var attach: View? = null
    private var forward: View? = null
    private var edit: View? = null
    private var download: View? = null

    /**
     * Stays -1 until the first onPageSelected; the attach, forward and edit actions pass this
     * value.
     */
    private var currentPosition = -1

    private var selectedHolder: RecyclerView.ViewHolder? = null


    var viewerActions: ImageViewerActionViewModel? = null
    override fun provideView(parent: ViewGroup): View {
        // Returns the cached overlay, so repeated calls build it only once; release clears the
        // cache.
        if (surface != null) {
            return surface!!
        }
        surface = parent.inflate(
            layoutRes = LayoutRes2.item_layout_image_viewer_overlay_actions
        )

        surface?.apply {

            visibility = View.VISIBLE
            val back: View = findViewById(ResourceIds.view_activity_title_back)

            actionsContainer =
                findViewById<View>(ResourceIds.view_image_viewer_actions_container)?.apply {
                    visibility = View.VISIBLE
                }

            attach = findViewById(ResourceIds.view_image_viewer_attach_container)

            forward = findViewById(ResourceIds.view_image_viewer_forward_container)

            edit = findViewById(ResourceIds.view_image_viewer_edit_container)

            download = findViewById(ResourceIds.view_image_viewer_download_button_container)

            // Forward, attach and edit are hidden, while download keeps the visibility set in the
            // layout.
            forward?.visibility = View.GONE
            attach?.visibility = View.GONE
            edit?.visibility = View.GONE
            back.setOnClickListener {
                viewerActions?.dismiss()
            }

            attach?.setOnDebouncedClickListener {
                viewerActions?.attachClicked(currentPosition)
            }


            forward?.setOnDebouncedClickListener {
                viewerActions?.forwardClicked(currentPosition)
            }

            edit?.setOnDebouncedClickListener {
                viewerActions?.dismiss()
                // Dismisses first, then posts the edit callback 250 ms later on the overlay view,
                // with the position read when the delayed call runs.
                postDelayed({ viewerActions?.editClicked(currentPosition) }, 250)
            }
        }
        return surface!!
    }

    override fun onRelease(viewHolder: RecyclerView.ViewHolder, view: View) {
        Timber.d("MyViewerCustomizer onRelease")
        viewHolder.find<View>(ResourceIds.customizeDecor)?.also {
            it.animate()?.setDuration(200)?.alpha(0f)?.start()
        }
        indicatorDecor?.animate()?.setDuration(200)?.alpha(0f)?.start()
        // release runs after the fades have started, so clearing indicatorDecor does not stop its
        // animation.
        release()

    }

    override fun onPageSelected(position: Int, viewHolder: RecyclerView.ViewHolder) {
        Timber.d("MyViewerCustomizer onPageSelected $position")
        currentPosition = position
        selectedHolder = viewHolder
        // Shows the raw position, without any offset, if an indicator view is held.
        indicator?.text = "${position}"

    }



    private fun release() {
        activity?.apply {
            // Restores the navigation bar colour from DialogWindowUtils; on a FeedProfileActivity,
            // it also reinitialises the status bar through bottomHelperScroll.
            window?.navigationBarColor = DialogWindowUtils.getNavigationBarColor()
            if (this is FeedProfileActivity) {
                bottomHelperScroll.initStatusBar()
            }

        }
        indicatorDecor = null
        indicator = null
        pre = null
        next = null

        // Clearing the overlay makes the next provideView inflate a fresh one.
        surface = null

        actionsContainer = null

        attach = null
        forward = null
        edit = null
        download = null
        selectedHolder = null

        // With activity null, process must run again before the next show.
        activity = null
    }
}
