package com.jalberio.im.library.imageviewer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

/**
 * Plays one video or audio source with ExoPlayer onto this view. The player is made on the first
 * setSource and kept until release.
 */
public class ExoVideoView extends TextureView {

    /**
     * Told when the first video frame has been drawn.
     */
    public interface RenderedCallback {
        void onRendered(ExoVideoView view);
    }

    private ExoPlayer player;
    private AnalyticsListener playerEventListener;
    private RenderedCallback renderedCallback;
    private boolean playbackReady;

    private final Player.Listener frameListener = new Player.Listener() {
        @Override
        public void onRenderedFirstFrame() {
            if (renderedCallback != null) {
                renderedCallback.onRendered(ExoVideoView.this);
            }
        }
    };

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public AnalyticsListener getPlayerEventListener() {
        return playerEventListener;
    }

    /**
     * Replaces the listener of the player's events, also on a player that already exists.
     */
    public void setPlayerEventListener(AnalyticsListener listener) {
        if (player != null && playerEventListener != null) {
            player.removeAnalyticsListener(playerEventListener);
        }
        playerEventListener = listener;
        if (player != null && listener != null) {
            player.addAnalyticsListener(listener);
        }
    }

    public void setVideoRenderedCallback(RenderedCallback callback) {
        renderedCallback = callback;
    }

    public boolean isPlaybackReady() {
        return playbackReady;
    }

    public void setPlaybackReady(boolean ready) {
        playbackReady = ready;
    }

    /**
     * Loads the source (a path or uri) and prepares it; playing starts with play().
     */
    public void setSource(String uri) {
        if (uri == null || uri.isEmpty()) {
            return;
        }
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.setVideoTextureView(this);
            player.addListener(frameListener);
            if (playerEventListener != null) {
                player.addAnalyticsListener(playerEventListener);
            }
        }
        playbackReady = false;
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
    }

    /**
     * Starts or continues playing; a source that failed to load or was stopped is loaded again
     * first, so a file that has arrived since then plays.
     */
    public void play() {
        if (player != null) {
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.play();
        }
    }

    public void resume() {
        play();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        int state = player.getPlaybackState();
        if (player.getPlayWhenReady() && state != Player.STATE_ENDED && state != Player.STATE_IDLE) {
            pause();
        } else {
            play();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Pauses and goes back to the start, keeping the loaded source.
     */
    public void reset() {
        if (player != null) {
            player.pause();
            player.seekTo(0);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
