// Stand-in for GSYVideoPlayer's abstract media player (AbstractMediaPlayer): an engine that reports prepared, completion, info, seek and size events to the video manager that runs it.
package media;

import app.video.res.BaseVideoManager;

public abstract class PlayerBase implements MediaEngine {
    private BaseVideoManager owner;

    /**
     * The manager that gets this engine's events.
     */
    public void setOwner(BaseVideoManager manager) {
        owner = manager;
    }

    public abstract void prepareAsync();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    protected void notifyPrepared() {
        if (owner != null) {
            owner.onPrepared();
        }
    }

    protected void notifyCompletion() {
        if (owner != null) {
            owner.onAutoCompletion();
        }
    }

    protected void notifySeekComplete() {
        if (owner != null) {
            owner.onSeekComplete();
        }
    }

    protected void notifyInfo(int what, int extra) {
        if (owner != null) {
            owner.onInfo(what, extra);
        }
    }

    protected void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (owner != null) {
            owner.onVideoSizeChanged(width, height);
        }
    }
}
