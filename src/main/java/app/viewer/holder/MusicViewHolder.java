/*
 * Holds the views of one music item in a RecyclerView-based media viewer and switches it between a
 * normal playable state, a recall cover and a tips cover. bind writes the item onto view tags,
 * restores the normal state, then passes the name text, video view and item to the shared media
 * loader and the shared view-holder binder, both reached through ViewerManager.instance. Drag
 * gestures on the music layout are forwarded to the DragListener together with this holder. The
 * cover image spins through rotationAnimator, which initRotation must create before primeRotation,
 * resumeRotation or pauseRotation have any effect.
 */
package app.viewer.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import imageviewer.IdRes;

import com.jalberio.im.library.imageviewer.video.ExoVideoView2;
import com.jalberio.im.library.imageviewer.widgets.RelativeLayout2;

import imageviewer.DragListener;

import viewer.ViewerManager;
import viewer.MediaItem;

import de.hdodenhof.circleimageview.CircleImageView;

public final class MusicViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    public final DragListener listener;
    public RelativeLayout2 musicLayout;
    public View musicImageContainer;
    public ExoVideoView2 videoView;
    public ImageView musicBackground;
    public TextView musicName;
    public CircleImageView musicCover;
    /**
     * Stays null until initRotation runs, and every rotation method returns early while it is
     * null.
     */
    public ObjectAnimator rotationAnimator;
    public ImageView playIcon;

    public View recallCover;
    public TextView toast;

    public View tipContainer;
    public View aeTipsCover;
    public ImageView aeTipsIcon;
    public TextView aeTipsText;

    /**
     * All view lookups run once here, so each bind only updates state on views that already exist;
     * the binder's initialize call gets the music type code 4, which bindViewer must repeat.
     */
    public MusicViewHolder(View itemView, DragListener listener) {
        super(itemView);
        rootView = itemView;
        this.listener = listener;

        musicLayout = rootView.findViewById(IdRes.musicContainer);
        musicImageContainer = rootView.findViewById(IdRes.musicImageContainer);
        videoView = rootView.findViewById(IdRes.videoView);
        musicBackground = rootView.findViewById(IdRes.musicBg);
        musicName = rootView.findViewById(IdRes.musicName);
        musicCover = rootView.findViewById(IdRes.musicCover);
        playIcon = rootView.findViewById(IdRes.playIcon);
        recallCover = rootView.findViewById(IdRes.view_recall_cover);
        toast = rootView.findViewById(IdRes.tv_toast);
        tipContainer = rootView.findViewById(IdRes.tip_container);
        aeTipsCover = rootView.findViewById(IdRes.view_ae_tips_cover);
        aeTipsIcon = rootView.findViewById(IdRes.ae_tips_icon);
        aeTipsText = rootView.findViewById(IdRes.ae_tips_text);

        // Double tap is turned off for the music player and never turned back on in this class.
        videoView.setEnableDoubleTap(false);

        // Each callback adds this holder as an argument, so one DragListener shared by all pages
        // can tell which page is being dragged.
        musicLayout.addListener(new RelativeLayout2.Listener() {
            @Override
            public void onDrag(RelativeLayout2 item, float offsetRatio) {
                getListener().onDrag(MusicViewHolder.this, item, offsetRatio);
            }

            @Override
            public void onRestore(RelativeLayout2 item, float offsetRatio) {
                getListener().onRestore(MusicViewHolder.this, item, offsetRatio);
            }

            @Override
            public void onRelease(RelativeLayout2 item) {
                getListener().onRelease(MusicViewHolder.this, item);
            }

        });
        // 4 = music item type
        ViewerManager.instance.getViewHolderBinder().initialize(4, this);
    }

    public final RelativeLayout2 getMusicLayout() {
        return musicLayout;
    }

    public final ExoVideoView2 getVideoView() {
        return videoView;
    }

    public final ImageView getPlayIcon() {
        return playIcon;
    }

    public final View getTipContainer() {
        return tipContainer;
    }

    public final TextView getToast() {
        return toast;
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
     * The order matters: tags are written and the normal state is restored before loading. A
     * recycled holder left in the recall or tips state therefore shows the music cover again and
     * accepts drags before the new item loads.
     */
    public final void bind(MediaItem media) {
        setItemTags(media);
        showMusicView();
        loadMusic(media);
        bindViewer(media);
    }


    public final void updateProgress(MediaItem media) {
        ViewerManager.instance.getMediaLoader().updateProgress(media, this);
    }

    public final void loadMusic(MediaItem media) {
        ViewerManager.instance.getMediaLoader().loadMusic(musicName, videoView, media, this);
    }

    /**
     * The key tag stores the id boxed as a Long, so readers must cast the tag to Long and not
     * Integer. The layout also carries this holder, and the video view carries the item, so code
     * that has only one of these views can reach the item.
     */
    public final void setItemTags(MediaItem media) {

        musicLayout.setTag(IdRes.viewer_adapter_item_key, Long.valueOf(media.id()));
        musicLayout.setTag(IdRes.viewer_adapter_item_data, media);
        musicLayout.setTag(IdRes.viewer_adapter_item_holder, this);
        videoView.setTag(IdRes.viewer_adapter_item_data, media);
    }


    /**
     * Uses type code 4, the same code the constructor passed to initialize.
     */
    public final void bindViewer(MediaItem media) {
        ViewerManager.instance.getViewHolderBinder().bind(4, media, this);
    }


    /**
     * Builds a linear spin from 0 to 360 degrees that restarts forever and takes 20000 ms per
     * turn, which is 18 degrees per second. It only creates the animator and does not start it.
     */
    public final void initRotation() {
        ObjectAnimator o;
        ObjectAnimator value = o = ObjectAnimator.ofFloat(musicCover, "rotation", new float[]{0f, 360f});
        if (o != null) {
            o.setDuration(20000);
            o.setRepeatCount(ValueAnimator.INFINITE);
            o.setRepeatMode(ValueAnimator.RESTART);
            o.setInterpolator(new LinearInterpolator());
        }
        rotationAnimator = value;
    }

    /**
     * Calling start and then pause at once leaves the animator paused at 0 degrees, so a later
     * resumeRotation continues from there and does not need to start it again.
     */
    public final void primeRotation() {
        if (rotationAnimator == null) {
            return;
        }
        rotationAnimator.start();
        rotationAnimator.pause();
    }

    /**
     * A paused animator is resumed and one that was never started is started. One that is already
     * running is left alone, so repeated calls do not reset the angle.
     */
    public final void resumeRotation() {
        if (rotationAnimator == null) {
            return;
        }
        if (rotationAnimator.isPaused()) {
            rotationAnimator.resume();
        } else if (!rotationAnimator.isStarted()) {
            rotationAnimator.start();
        }
    }

    /**
     * Pauses only a running animator, so calling it again, or before any start, does nothing.
     */
    public final void pauseRotation() {
        if (rotationAnimator == null) {
            return;
        }
        if (!rotationAnimator.isRunning()) {
            return;
        }
        rotationAnimator.pause();
    }


    /**
     * 8 is the value of View.GONE. This state undoes showRecall and showAeTips, which disable drag
     * and hide the cover.
     */
    public final void showMusicView() {
        recallCover.setVisibility(8);
        aeTipsCover.setVisibility(8);
        musicCover.setVisibility(View.VISIBLE);
        musicLayout.setDragAllowed(true);
    }


    /**
     * Disables dragging and the play control and pauses playback before handing the item to the
     * loader's recall. The rotation is then primed, so it sits paused at its start angle.
     */
    public final void showRecall(MediaItem media) {
        recallCover.setVisibility(View.VISIBLE);
        musicCover.setVisibility(View.INVISIBLE);
        musicLayout.setDragAllowed(false);
        playIcon.setVisibility(View.GONE);
        playIcon.setEnabled(false);
        videoView.pause();
        // Tapping the recall cover sends the same onRelease callback that a finished drag would
        // send.
        recallCover.setOnClickListener(v -> listener.onRelease(MusicViewHolder.this, musicLayout));

        ViewerManager.instance.getMediaLoader().recall(media, this);
        primeRotation();
    }

    /**
     * Works like showRecall but shows the tips cover and calls the loader's aeOff. Here the music
     * cover stays visible underneath.
     */
    public final void showAeTips(MediaItem media) {
        recallCover.setVisibility(View.GONE);
        aeTipsCover.setVisibility(View.VISIBLE);
        musicLayout.setDragAllowed(false);
        playIcon.setVisibility(View.GONE);
        playIcon.setEnabled(false);
        videoView.pause();
        aeTipsCover.setOnClickListener(v -> listener.onRelease(MusicViewHolder.this, musicLayout));

        ViewerManager.instance.getMediaLoader().aeOff(media, this);
        primeRotation();
    }
}
