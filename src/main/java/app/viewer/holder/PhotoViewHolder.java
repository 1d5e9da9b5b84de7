/*
 * Holds the views of one plain photo item and switches it between the normal draggable photo, a
 * recall cover and a tips cover. bind tags the photo view with the item, restores the normal
 * state, asks the shared media loader to load the image, then passes the item to the shared
 * view-holder binder under photo type code 1. Drag callbacks from the photo view are forwarded to
 * the DragListener together with this holder.
 */
package app.viewer.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import imageviewer.IdRes;

import com.jalberio.im.library.imageviewer.widgets.PhotoView2;

import imageviewer.DragListener;

import viewer.ViewerManager;
import viewer.MediaItem;

public final class PhotoViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final DragListener listener;
    public PhotoView2 photoView;
    public View recallCover;
    public View tipContainer;
    public TextView toast;

    public View aeTipsCover;
    public ImageView aeTipsIcon;
    public TextView aeTipsText;

    public PhotoViewHolder(View itemView, DragListener listener) {
        super(itemView);
        rootView = itemView;
        this.listener = listener;

        // Views are looked up once at construction, and each bind only changes their state.
        photoView = rootView.findViewById(IdRes.photoView);

        recallCover = rootView.findViewById(IdRes.view_recall_cover);
        tipContainer = rootView.findViewById(IdRes.tip_container);
        toast = rootView.findViewById(IdRes.tv_toast);
        aeTipsCover = rootView.findViewById(IdRes.view_ae_tips_cover);
        aeTipsIcon = rootView.findViewById(IdRes.ae_tips_icon);
        aeTipsText = rootView.findViewById(IdRes.ae_tips_text);

        // Passing this holder lets one shared DragListener tell which page raised the event.
        photoView.setListener(new PhotoView2.Listener() {
            @Override
            public void onRestore(PhotoView2 item, float offsetRatio) {
                getListener().onRestore(PhotoViewHolder.this, item, offsetRatio);
            }

            @Override
            public void onDrag(PhotoView2 item, float offsetRatio) {
                getListener().onDrag(PhotoViewHolder.this, item, offsetRatio);
            }

            @Override
            public void onRelease(PhotoView2 item) {
                getListener().onRelease(PhotoViewHolder.this, item);
            }
        });

        // 1 = photo item type
        ViewerManager.instance.getViewHolderBinder().initialize(1, this);
    }

    public final PhotoView2 getPhotoView() {
        return photoView;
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


    public final DragListener getListener() {
        return listener;
    }


    /**
     * The id is boxed as a Long under the key tag, and the holder itself is stored too, so code
     * holding only the photo view can recover both the item and its holder.
     */
    private final void setItemTags(MediaItem media) {

        photoView.setTag(IdRes.viewer_adapter_item_key, Long.valueOf(media.id()));
        photoView.setTag(IdRes.viewer_adapter_item_data, media);
        photoView.setTag(IdRes.viewer_adapter_item_holder, this);
    }



    /**
     * Tags and the normal state are set before loading. A holder recycled from the recall or tips
     * state therefore becomes visible and draggable again before the new image loads.
     */
    public final void bind(MediaItem media) {
        setItemTags(media);
        showPhotoView();
        loadImage(media);
        bindViewer(media);

    }


    /**
     * Uses code 1, matching the code passed to initialize in the constructor.
     */
    public final void bindViewer(MediaItem media) {
        ViewerManager.instance.getViewHolderBinder().bind(1, media, this);
    }


    /**
     * Resets everything that showRecall and showAeTips change: both covers, the drag flag and the
     * photo's visibility.
     */
    private final void showPhotoView() {
        recallCover.setVisibility(View.GONE);
        aeTipsCover.setVisibility(View.GONE);
        photoView.setDragAllowed(true);
        photoView.setVisibility(View.VISIBLE);
    }


    public final void loadImage(MediaItem media) {
        ViewerManager.instance.getMediaLoader().loadImage(photoView, media, this);
    }

    public final void updateProgress(MediaItem media) {
        ViewerManager.instance.getMediaLoader().updateProgress(media, this);
    }

    /**
     * The photo is made INVISIBLE rather than GONE, so it keeps its layout space under the cover.
     * A tap on the cover is reported as a drag release.
     */
    public final void showRecall(MediaItem media) {
        recallCover.setVisibility(View.VISIBLE);
        photoView.setDragAllowed(false);
        photoView.setVisibility(View.INVISIBLE);
        recallCover.setOnClickListener(v -> listener.onRelease(PhotoViewHolder.this, photoView));

        ViewerManager.instance.getMediaLoader().recall(media, this);
    }

    /**
     * Disables drag and shows the tips cover, with taps on it reported as a release. The photo
     * view's visibility is left unchanged.
     */
    public final void showAeTips(MediaItem media) {
        recallCover.setVisibility(View.GONE);
        aeTipsCover.setVisibility(View.VISIBLE);
        photoView.setDragAllowed(false);
        aeTipsCover.setOnClickListener(v -> listener.onRelease(PhotoViewHolder.this, photoView));

        ViewerManager.instance.getMediaLoader().aeOff(media, this);
    }





}
