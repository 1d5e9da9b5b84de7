/*
 * Adds a custom overlay and per-page click handling to an image viewer, and turns user actions
 * into ViewerViewModel events. bindViewer must run first: it stores the host activity, gets the
 * activity-scoped view model, and registers this object as the registry's view-holder binder, view
 * provider and page listener. initialize adds a custom layout to each page and makes taps on the
 * photo or subsampling view dismiss the viewer, while provideView inflates the action overlay once
 * and wires its buttons. onPageSelected records the current page that the attach, forward, edit
 * and download events carry, and onRelease fades the page out and drops the held views and
 * activity.
 */
package com.jalberio.im.component.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import imageviewer.IdRes;
import imageviewer.ViewerViewModel;

import logging.Logger;

import com.jalberio.im.component.utils.extension.ComponentExtKt;
import com.jalberio.im.component.utils.extension.DialogWindowUtils;
import com.jalberio.im.core.BaseActivity;
import com.jalberio.im.library.imageviewer.ViewerRegistry;

import viewer.MediaItem;
import viewer.ViewHolderBinder;
import viewer.ViewProvider;
import viewer.ViewerPageListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Manages the image viewer UI and user interactions.
 * <p>
 * This customizer is responsible for inflating and managing the overlay view,
 * handling user interactions like clicks on the viewer and action buttons,
 * and synchronizing the UI (like the page index) with the ViewPager's state.
 */
public final class ImageViewerCustomizer implements ViewHolderBinder, ViewProvider, ViewerPageListener {

    /**
     * Null until bindViewer runs; every handler checks it, so clicks before binding do nothing.
     */
    public ViewerViewModel viewModel;
    public BaseActivity activity;

    public View backgroundView;

    public TextView pageIndexText;
    public TextView subtitleText;
    public TextView pageCountText;

    public View actionsContainer;

    public View attachContainer;

    public View forwardContainer;

    public View editContainer;

    public View downloadContainer;

    public View overlayView;

    /**
     * Stays -1 until the first onPageSelected, so an action clicked before then posts -1 as the
     * page.
     */
    public int currentPage = -1;

    /**
     * Read only when provideView first inflates the overlay, so setViewMode must be called before
     * then; a later change has no effect on a cached overlay.
     */
    public int viewMode = Peers.AppConstants.MODE_EDIT;

    /**
     * Called when the user clicks on the subsampling image view.
     * <p>
     * Dismisses the image viewer.
     */
    public static Unit onSubsamplingClick(ImageViewerCustomizer customizer, View it) {
        if (customizer.viewModel != null) {
            customizer.viewModel.postDismiss();
        }
        return Unit.INSTANCE;
    }

    /**
     * Called when the user clicks on the regular photo view.
     * <p>
     * Dismisses the image viewer.
     */
    public static Unit onPhotoClick(ImageViewerCustomizer customizer, View it) {
        if (customizer.viewModel != null) {
            customizer.viewModel.postDismiss();
        }
        return Unit.INSTANCE;
    }

    /**
     * Restores the navigation bar colour while the activity is still held, then drops every view
     * reference and the activity. Clearing overlayView makes the next provideView inflate a new
     * overlay; viewModel and currentPage are kept.
     */
    private void resetViews() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setNavigationBarColor(DialogWindowUtils.getBottomNavigationColor());
        }
        backgroundView = null;
        pageIndexText = null;
        subtitleText = null;
        pageCountText = null;
        overlayView = null;
        actionsContainer = null;
        attachContainer = null;
        forwardContainer = null;
        editContainer = null;
        downloadContainer = null;

        activity = null;
    }

    /**
     * No per-item binding is done here; page setup happens in initialize.
     */
    @Override
    public void bind(int i, MediaItem mediaItem, RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Initialize the customizer and set up the ViewModel.
     *
     * @param activity       The host activity.
     * @param viewerRegistry The registry for viewer events and customization.
     */
    public void bindViewer(FragmentActivity activity, ViewerRegistry viewerRegistry) {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
        // Scoped to the activity, so other code that asks the same activity's provider for
        // ViewerViewModel gets this instance and can observe the posted events.
        this.viewModel = new ViewModelProvider(activity).get(ViewerViewModel.class);
        viewerRegistry.setViewHolderBinder(this);
        viewerRegistry.setViewProvider(this);
        viewerRegistry.setPageListener(this);
    }

    @Override
    public void initialize(int type, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        // The custom layout is added only when the page root is a ViewGroup, and each call appends
        // one more copy to that holder.
        if (itemView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) itemView;
            group.addView(ComponentExtKt.inflateView(group, LayoutRes2.item_message_viewer_custom_layout));
        }

        // Type 1 pages get the tap handler on the photo view and type 2 pages on the subsampling
        // view. Arrow cases do not fall through, and other types get no handler.
        switch (type) {
            case 1 -> {
                View photoView = ComponentExtKt.findItemView(viewHolder, IdRes.photoView);
                if (photoView != null) {
                    ComponentExtKt.setDebouncedClick(photoView, (Function1<View, Unit>) view -> onPhotoClick(this, view));
                }
            }
            case 2 -> {
                View subsamplingView = ComponentExtKt.findItemView(viewHolder, IdRes.subsamplingView);
                if (subsamplingView != null) {
                    ComponentExtKt.setDebouncedClick(subsamplingView, (Function1<View, Unit>) view -> onSubsamplingClick(this, view));
                }
            }
            default -> {

            }
        }
    }

    /**
     * Updates the UI when the user swipes to a new page.
     * <p>
     * This method updates the page number text view to reflect the current page.
     *
     * @param position The position of the new page.
     */
    @Override
    public void onPageSelected(int position, RecyclerView.ViewHolder viewHolder) {
        Logger.d("MyViewerCustomizer onPageSelected " + position);
        // Stored for the action events. The text shows the position as given, without adding one.
        currentPage = position;
        if (pageIndexText != null) {
            pageIndexText.setText(String.valueOf(position));
        }
    }

    /**
     * Fades out the decoration and background, then releases the held views.
     */
    @Override
    public void onRelease(RecyclerView.ViewHolder viewHolder, View view) {
        Logger.d("MyViewerCustomizer onRelease");
        // Both fades take 200 ms, but resetViews runs at once rather than after them; the started
        // animations keep running on the views themselves.
        View decorView = ComponentExtKt.findItemView(viewHolder, ResourceIds.customizeDecor);
        if (decorView != null) {
            decorView.animate().setDuration(200L).alpha(0.0F).start();
        }
        if (backgroundView != null) {
            backgroundView.animate().setDuration(200L).alpha(0.0F).start();
        }
        resetViews();
    }

    public static void onBackClick(ImageViewerCustomizer customizer, View it1) {
        if (customizer.viewModel != null) {
            customizer.viewModel.postDismiss();
        }
    }

    public static Unit onAttachClick(ImageViewerCustomizer customizer) {
        if (customizer.viewModel != null) {
            customizer.viewModel.postAttachClicked(customizer.currentPage);
        }
        return Unit.INSTANCE;
    }

    public static Unit onForwardClick(ImageViewerCustomizer customizer) {
        if (customizer.viewModel != null) {
            customizer.viewModel.postForwardClicked(customizer.currentPage);
        }
        return Unit.INSTANCE;
    }

    /**
     * Dismisses first, then posts the edit event 250 ms later on the given view's queue.
     * currentPage is read when the delayed task runs, and because resetViews keeps both it and
     * viewModel, the event is still sent after release.
     */
    public static Unit onEditClick(ImageViewerCustomizer customizer, View view) {
        if (customizer.viewModel != null) {
            customizer.viewModel.postDismiss();
        }
        view.postDelayed(() -> dismissEditDelayed(customizer), 250L);
        return Unit.INSTANCE;
    }

    public static void dismissEditDelayed(ImageViewerCustomizer customizer) {
        if (customizer.viewModel != null) {
            customizer.viewModel.postEditClicked(customizer.currentPage);
        }
    }

    public static Unit onDownloadClick(ImageViewerCustomizer customizer) {
        if (customizer.viewModel != null) {
            customizer.viewModel.postDownloadClicked(customizer.currentPage);
        }
        return Unit.INSTANCE;
    }

    @Override
    public View provideView(ViewGroup container) {
        // Returns the cached overlay, so the wiring below runs only once until resetViews clears
        // it.
        if (overlayView != null) {
            return overlayView;
        }

        overlayView = ComponentExtKt.inflateView(container, LayoutRes2.item_layout_image_viewer_overlay_actions);

        if (overlayView != null) {

            overlayView.setVisibility(View.VISIBLE);
            View backView = overlayView.findViewById(ResourceIds.view_activity_title_back);
            actionsContainer = overlayView.findViewById(ResourceIds.view_image_viewer_actions_container);
            if (actionsContainer != null) {
                actionsContainer.setVisibility(View.VISIBLE);
            }
            attachContainer = overlayView.findViewById(ResourceIds.view_image_viewer_attach_container);
            forwardContainer = overlayView.findViewById(ResourceIds.view_image_viewer_forward_container);
            editContainer = overlayView.findViewById(ResourceIds.view_image_viewer_edit_container);
            downloadContainer = overlayView.findViewById(ResourceIds.view_image_viewer_download_button_container);

            // Forward and attach are always hidden here, whatever the view mode.
            if (forwardContainer != null) {
                // hide
                forwardContainer.setVisibility(View.GONE);
            }
            if (attachContainer != null) {
                // hide
                attachContainer.setVisibility(View.GONE);
            }

            // Only edit mode forces the edit button visible; in other modes it keeps the
            // visibility set by the layout.
            if (viewMode == Peers.AppConstants.MODE_EDIT) {
                if (editContainer != null) {
                    editContainer.setVisibility(View.VISIBLE);
                }
            }

            backView.setOnClickListener(v -> onBackClick(this, v));

            if (attachContainer != null) {
                ComponentExtKt.setIntervalClick(attachContainer, () -> onAttachClick(this));
            }
            if (forwardContainer != null) {
                ComponentExtKt.setIntervalClick(forwardContainer, () -> onForwardClick(this));
            }
            // Captured in a local so the edit handler posts on this overlay even if the field is
            // later cleared or replaced.
            View overlay = overlayView;
            if (editContainer != null) {
                ComponentExtKt.setIntervalClick(editContainer, () -> onEditClick(this, overlay));
            }
            if (downloadContainer != null) {
                ComponentExtKt.setIntervalClick(downloadContainer, () -> onDownloadClick(this));
            }
        }

        return overlayView;
    }

    /**
     * Takes effect only for an overlay inflated after this call.
     */
    public void setViewMode(int mode) {
        this.viewMode = mode;
    }
}
