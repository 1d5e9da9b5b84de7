/*
 * Adds a custom layout and close-on-tap to each viewer page, draws an action overlay on top, and
 * restores the window's status and navigation bar colours when the viewer is released. `process`
 * must run first: it stores the activity and the shared `ImageViewerActionViewModel`, and
 * registers this one object as the view-holder customizer, overlay customizer and viewer callback.
 * `onPageSelected` keeps `currentPosition` up to date, and every overlay button reports that
 * position to the view model. `onRelease` fades the decor, then clears all cached views and the
 * activity, so the next `provideView` inflates a new overlay.
 */
package com.jalberio.im.component.profile

import Peers.AppConstants
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import imageviewer.IdRes
import com.jalberio.im.component.album.immersive.LightStatusBarUtils
import com.jalberio.im.component.utils.extension.DialogWindowUtils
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

class SingleViewerCustomizer : VHCustomizer, OverlayCustomizer, ViewerCallback {
    private var activity: BaseActivity? = null
    private var viewerActions: ImageViewerActionViewModel? = null
    private var surface: View? = null
    private var actionsContainer: View? = null
    private var attach: View? = null
    private var forward: View? = null
    private var edit: View? = null
    private var download: View? = null
    private var indicator: TextView? = null
    private var pre: TextView? = null
    private var next: TextView? = null
    private var indicatorDecor: View? = null
    /**
     * Stays -1 until the first `onPageSelected`, so a button tapped before then passes -1 to the
     * view model.
     */
    private var currentPosition: Int = -1
    /**
     * Read only when the overlay is first inflated, so it must be set before `provideView` runs
     * for the edit button to follow it.
     */
    var peerId: Int = AppConstants.SELF_ID

    fun process(activity: FragmentActivity, builder: ImageViewerBuilder) {
        // The cast throws if the activity is not a `BaseActivity`.
        this.activity = activity as BaseActivity
        viewerActions =
            ViewModelProvider(activity).get(ImageViewerActionViewModel::class.java)

        builder.setVHCustomizer(this)
        builder.setOverlayCustomizer(this)
        builder.setViewerCallback(this)
    }

    override fun initialize(type: Int, viewHolder: RecyclerView.ViewHolder) {
        // If the item view is not a `ViewGroup`, no custom layout is added, but the click handlers
        // below are still set up.
        val itemViewContainer = viewHolder.itemView as? ViewGroup
        itemViewContainer?.addView(itemViewContainer.inflate(LayoutRes2.item_photo_custom_layout))

        // Any other type gets no close-on-tap handler.
        when (type) {
            // photo view item
            1 -> {
                find<View>(viewHolder, IdRes.photoView)?.setOnClickCallback {
                    viewerActions?.dismiss()
                }
            }
            // subsampling view item
            2 -> {
                find<View>(viewHolder, IdRes.subsamplingView)?.setOnClickCallback {
                    viewerActions?.dismiss()
                }
            }
        }
    }

    override fun provideView(parent: ViewGroup): View {
        // The overlay is inflated once and then reused until `release` clears `surface`.
        surface?.let {
            return it
        }

        surface =
            parent.inflate(LayoutRes2.item_layout_image_viewer_overlay_actions)

        surface?.let {
            it.visibility = View.VISIBLE

            val back = it.findViewById<View>(ResourceIds.view_activity_title_back)

            actionsContainer =
                it.findViewById(ResourceIds.view_image_viewer_actions_container)
            actionsContainer?.let { view ->
                view.visibility = View.VISIBLE
            }

            attach = it.findViewById(ResourceIds.view_image_viewer_attach_container)
            forward = it.findViewById(ResourceIds.view_image_viewer_forward_container)
            edit = it.findViewById(ResourceIds.view_image_viewer_edit_container)
            download =
                it.findViewById(ResourceIds.view_image_viewer_download_button_container)

            // Forward and attach are hidden, so their listeners below cannot be reached while they
            // stay `GONE`.
            forward?.visibility = View.GONE
            attach?.visibility = View.GONE

            // For any other peer, the edit button keeps the visibility set in the layout.
            if (peerId == AppConstants.SELF_ID) {
                edit?.visibility = View.VISIBLE
            }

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
                // The edit action runs 250 ms after dismiss starts, and it reads `currentPosition`
                // at that moment rather than at the tap.
                it.postDelayed({
                    viewerActions?.editClicked(currentPosition)
                }, 250)
            }

            download?.setOnDebouncedClickListener {
                viewerActions?.downloadClicked(currentPosition)
            }

            return it
        }

        return surface!!
    }

    override fun bind(type: Int, data: Photo, viewHolder: RecyclerView.ViewHolder) {
    }

    override fun onRelease(viewHolder: RecyclerView.ViewHolder, view: View) {
        Timber.d("MyViewerCustomizer onRelease")

        // Both fades take 200 ms and end at alpha 0; they are started on views that were looked up
        // before `release` drops its references.
        find<View>(viewHolder, ResourceIds.customizeDecor)
            ?.animate()?.setDuration(200)?.alpha(0f)?.start()

        indicatorDecor?.animate()?.setDuration(200)?.alpha(0f)?.start()

        release()
    }

    override fun onPageSelected(position: Int, viewHolder: RecyclerView.ViewHolder) {
        Timber.d("MyViewerCustomizer onPageSelected $position")
        currentPosition = position
        // The raw position is shown with no offset; if the indicator was never set, nothing is
        // shown.
        indicator?.text = position.toString()
    }

    private fun release() {
        activity?.let {
            // The window is restored inside `let`, before `activity` is set to null at the end of
            // this method.
            LightStatusBarUtils.setLightStatusBar(it, false, false, false, true)
            activity?.window?.statusBarColor = activity!!.getColor(ColorIds.white)
            activity?.window?.navigationBarColor = DialogWindowUtils.getNavigationBarColor()
        }

        indicatorDecor = null
        indicator = null
        pre = null
        next = null
        // Clearing `surface` makes the next `provideView` call inflate and wire up a new overlay.
        surface = null
        actionsContainer = null
        attach = null
        forward = null
        edit = null
        download = null

        // After this, the status bar is not restored on a later release until `process` is called
        // again.
        activity = null
    }
}
