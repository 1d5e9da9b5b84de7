// Stand-in for GSYVideoPlayer's media player listener (GSYMediaPlayerListener): what a video manager reports to the view that plays through it.
package playback;

public interface PlaybackListener {

    void onStartPrepared();

    void onPrepared();

    /**
     * The player was torn down (released) while this listener held it.
     */
    void onCompletion();

    void onError(int what, int extra);

    void onBufferingUpdate(int percent, int extra);

    void onBufferingEnd();

    void onPlaying();

    void onPaused();

    void onSeekComplete();

    void onVideoReset();

    /**
     * Playback reached the end of the media; by default the same as a completion.
     */
    default void onAutoCompletion() {
        onCompletion();
    }

    /**
     * Player info codes: 701 buffering started, 702 buffering ended.
     */
    default void onInfo(int what, int extra) {
        if (what == 702) {
            onBufferingEnd();
        }
    }
}
