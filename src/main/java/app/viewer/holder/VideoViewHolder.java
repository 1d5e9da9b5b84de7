/*
 * Holds the views of one video item: the player, an image view layered with it, a play icon, and
 * the recall and tips covers. bind tags the player with the item, restores the normal state with
 * drag and double tap on, loads the video through the shared media loader, then registers the item
 * with the shared binder under type code 3. The recall and tips states reset and pause the player,
 * hide it, and fill the image view with black.
 */
package app.viewer.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import imageviewer.IdRes;

import com.jalberio.im.library.imageviewer.video.ExoVideoView2;

import imageviewer.DragListener;

import viewer.MediaItem;
import viewer.ViewerManager;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final DragListener listener;
    public ExoVideoView2 videoView;
    public ImageView imageView;
    public ImageView playIcon;
    public View recallCover;
    public TextView toast;
    public View tipContainer;
    public View aeTipsCover;
    public ImageView aeTipsIcon;
    public TextView aeTipsText;

    public VideoViewHolder(View itemView, DragListener listener) {
        super(itemView);
        rootView = itemView;
        this.listener = listener;
        videoView = rootView.findViewById(IdRes.videoView);
        imageView = rootView.findViewById(IdRes.imageView);
        playIcon = rootView.findViewById(IdRes.playIcon);
        recallCover = rootView.findViewById(IdRes.view_recall_cover);
        toast = rootView.findViewById(IdRes.tv_toast);
        tipContainer = rootView.findViewById(IdRes.tip_container);
        aeTipsCover = rootView.findViewById(IdRes.view_ae_tips_cover);
        aeTipsIcon = rootView.findViewById(IdRes.ae_tips_icon);
        aeTipsText = rootView.findViewById(IdRes.ae_tips_text);

        // Each callback adds this holder, so the shared listener can tell which page raised it.
        videoView.addListener(new ExoVideoView2.Listener() {
            @Override
            public void onDrag(ExoVideoView2 item, float offsetRatio) {
                getListener().onDrag(VideoViewHolder.this, item, offsetRatio);
            }

            @Override
            public void onRestore(ExoVideoView2 item, float offsetRatio) {
                getListener().onRestore(VideoViewHolder.this, item, offsetRatio);
            }

            @Override
            public void onRelease(ExoVideoView2 item) {
                getListener().onRelease(VideoViewHolder.this, item);
            }
        });
        // 3 = video item type
        ViewerManager.instance.getViewHolderBinder().initialize(3, this);
    }

    public final ExoVideoView2 getVideoView() {
        return videoView;
    }

    public final ImageView getImageView() {
        return imageView;
    }

    public final ImageView getPlayIcon() {
        return playIcon;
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
     * Tags and the normal state are applied before loading. A holder recycled from a cover state
     * therefore has its player visible again, with drag and double tap on, before the new video
     * loads.
     */
    public final void bind(MediaItem media) {
        setItemTags(media);
        showVideoView();
        loadVideo(media);
        bindViewer(media);
    }


    public final void updateProgress(MediaItem media) {
        ViewerManager.instance.getMediaLoader().updateProgress(media, this);
    }

    public final void loadVideo(MediaItem media) {
        ViewerManager.instance.getMediaLoader().loadVideo(videoView, media, this);
    }

    /**
     * The id is boxed as a Long under the key tag, and the player view also carries the item and
     * this holder.
     */
    private void setItemTags(MediaItem media) {

        videoView.setTag(IdRes.viewer_adapter_item_key, Long.valueOf(media.id()));
        videoView.setTag(IdRes.viewer_adapter_item_data, media);
        videoView.setTag(IdRes.viewer_adapter_item_holder, this);
    }


    /**
     * Code 3 must match the code passed to initialize in the constructor.
     */
    public final void bindViewer(MediaItem media) {
        ViewerManager.instance.getViewHolderBinder().bind(3, media, this);
    }


    /**
     * Both the player and the image view are made visible, and drag and double tap are turned back
     * on after a cover state.
     */
    private final void showVideoView() {
        recallCover.setVisibility(View.GONE);
        aeTipsCover.setVisibility(View.GONE);
        videoView.setDragAllowed(true);
        // Double tap is enabled only in this normal state; both cover states turn it off.
        videoView.setEnableDoubleTap(true);
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }


    /**
     * Turns off all interaction on the player, hides and disables the play icon, and stops
     * playback. The player is then hidden, leaving a black image view under the recall cover.
     */
    public final void showRecall(MediaItem media) {
        recallCover.setVisibility(View.VISIBLE);
        videoView.setDragAllowed(false);
        videoView.setEnableDoubleTap(false);
        playIcon.setVisibility(View.GONE);
        playIcon.setEnabled(false);
        // The player is reset first and then paused, so nothing is left playing once the player is
        // hidden.
        videoView.reset();
        videoView.pause();
        videoView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        // Glide loads the color resource android.R.color.black as the image.
        Glide.with(imageView).load(android.R.color.black).into(imageView);

        // A tap on the cover is reported to the listener as a drag release.
        recallCover.setOnClickListener(v -> listener.onRelease(VideoViewHolder.this, videoView));

        ViewerManager.instance.getMediaLoader().recall(media, this);
    }

    /**
     * Follows the same steps as showRecall but shows the tips cover and calls aeOff. The play icon
     * is disabled here but its visibility is not changed.
     */
    public final void showAeTips(MediaItem media) {
        recallCover.setVisibility(View.GONE);
        aeTipsCover.setVisibility(View.VISIBLE);
        videoView.setDragAllowed(false);
        videoView.setEnableDoubleTap(false);
        playIcon.setEnabled(false);
        videoView.reset();
        videoView.pause();
        videoView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(imageView).load(android.R.color.black).into(imageView);

        aeTipsCover.setOnClickListener(v -> listener.onRelease(VideoViewHolder.this, videoView));

        ViewerManager.instance.getMediaLoader().aeOff(media, this);
    }


}
