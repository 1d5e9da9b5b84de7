/*
 * Holds the views of one large, zoomable image item shown through a subsampling image view. bind
 * tags that view with the item, restores the normal draggable state, registers the item with the
 * shared view-holder binder under type code 2, and only then asks the shared media loader to load
 * the image. Recall and tips covers replace the image in the same way as in the other holders.
 * Drag callbacks are forwarded to the DragListener together with this holder.
 */
package app.viewer.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import imageviewer.IdRes;

import com.jalberio.im.library.imageviewer.widgets.SubsamplingScaleImageView2;

import imageviewer.DragListener;

import viewer.MediaItem;
import viewer.ViewerManager;

import viewer.anim.ViewerSettings;

public final class SubsamplingViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final DragListener listener;
    public SubsamplingScaleImageView2 subsamplingView;
    public View recallCover;
    public TextView toast;
    public View tipContainer;
    public View aeTipsCover;
    public ImageView aeTipsIcon;
    public TextView aeTipsText;

    public SubsamplingViewHolder(View itemView, DragListener listener) {
        super(itemView);
        rootView = itemView;
        this.listener = listener;
        subsamplingView = rootView.findViewById(IdRes.subsamplingView);

        recallCover = rootView.findViewById(IdRes.view_recall_cover);
        tipContainer = rootView.findViewById(IdRes.tip_container);
        toast = rootView.findViewById(IdRes.tv_toast);
        aeTipsCover = rootView.findViewById(IdRes.view_ae_tips_cover);
        aeTipsIcon = rootView.findViewById(IdRes.ae_tips_icon);
        aeTipsText = rootView.findViewById(IdRes.ae_tips_text);
        // The scale mode is read from ViewerSettings once, when the holder is created. Changing
        // the setting later affects only holders created after the change, not ones being
        // recycled.
        subsamplingView.setMinimumScaleType(ViewerSettings.instance.getScaleMode());

        // Each callback passes this holder, so a single listener shared by all pages knows which
        // one is moving.
        subsamplingView.setListener(new SubsamplingScaleImageView2.Listener() {
            @Override
            public void onRestore(SubsamplingScaleImageView2 item, float t) {
                getListener().onRestore(SubsamplingViewHolder.this, item, t);
            }

            @Override
            public void onRelease(SubsamplingScaleImageView2 item) {
                getListener().onRelease(SubsamplingViewHolder.this, item);
            }

            @Override
            public void onDrag(SubsamplingScaleImageView2 item, float t) {
                getListener().onDrag(SubsamplingViewHolder.this, item, t);
            }
        });
        // 2 = zoomable image item type
        ViewerManager.instance.getViewHolderBinder().initialize(2, this);
    }

    public final DragListener getListener() {
        return listener;
    }

    public final SubsamplingScaleImageView2 getSubsamplingView() {
        return subsamplingView;
    }

    public final TextView getToast() {
        return toast;
    }

    public final View getTipContainer() {
        return tipContainer;
    }

    public final View getAeTipsCover() {
        return aeTipsCover;
    }

    public final ImageView getAeTipsIcon() {
        return aeTipsIcon;
    }

    public final TextView getAeTipsText() {
        return aeTipsText;
    }


    /**
     * Unlike the other holders, bindViewer runs here before the image load call.
     */
    public final void bind(MediaItem media) {
        setItemTags(media);
        showSubsamplingView();
        bindViewer(media);
        loadSubsamplingImage(media);
    }


    public final void loadSubsamplingImage(MediaItem media) {
        ViewerManager.instance.getMediaLoader().loadSubsamplingImage(subsamplingView, media, this);
    }

    public final void updateProgress(MediaItem media) {
        ViewerManager.instance.getMediaLoader().updateProgress(media, this);
    }

    /**
     * The key tag holds the id boxed as a Long, and the holder is stored too, so code holding only
     * the image view can find both the item and its holder.
     */
    private void setItemTags(MediaItem media) {

        subsamplingView.setTag(IdRes.viewer_adapter_item_key, Long.valueOf(media.id()));
        subsamplingView.setTag(IdRes.viewer_adapter_item_data, media);
        subsamplingView.setTag(IdRes.viewer_adapter_item_holder, this);
    }

    /**
     * Code 2 must match the code the constructor passed to initialize.
     */
    public final void bindViewer(MediaItem media) {
        ViewerManager.instance.getViewHolderBinder().bind(2, media, this);
    }


    /**
     * Undoes the changes made by showRecall and showAeTips, so a recycled holder is visible and
     * draggable again.
     */
    private final void showSubsamplingView() {
        recallCover.setVisibility(View.GONE);
        aeTipsCover.setVisibility(View.GONE);
        subsamplingView.setDragAllowed(true);
        subsamplingView.setVisibility(View.VISIBLE);
    }


    /**
     * The image is made INVISIBLE, so it keeps its size under the cover. A tap on the cover sends
     * the same onRelease callback that ends a drag.
     */
    public final void showRecall(MediaItem media) {
        recallCover.setVisibility(View.VISIBLE);
        subsamplingView.setDragAllowed(false);
        subsamplingView.setVisibility(View.INVISIBLE);
        recallCover.setOnClickListener(v -> listener.onRelease(SubsamplingViewHolder.this, subsamplingView));

        ViewerManager.instance.getMediaLoader().recall(media, this);
    }

    /**
     * Disables dragging and shows the tips cover before the loader's aeOff runs. The image view's
     * visibility is left unchanged.
     */
    public final void showAeTips(MediaItem media) {
        recallCover.setVisibility(View.GONE);
        aeTipsCover.setVisibility(View.VISIBLE);
        subsamplingView.setDragAllowed(false);
        aeTipsCover.setOnClickListener(v -> listener.onRelease(SubsamplingViewHolder.this, subsamplingView));

        ViewerManager.instance.getMediaLoader().aeOff(media, this);
    }
}
