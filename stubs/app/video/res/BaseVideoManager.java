// Stand-in for GSYVideoPlayer's base video manager (GSYVideoBaseManager): runs one PlayerControl on a worker thread and reports its events to the current PlaybackListener on the main thread.
package app.video.res;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.lang.ref.WeakReference;

import media.PlayerBase;
import playback.PlaybackListener;
import player.PlayerControl;

/**
 * Prepare, display and release requests reach a worker HandlerThread through sendMessage, while
 * player events are posted to the weakly held listener on the main thread; playback calls do
 * nothing while playerManager is null.
 */
public abstract class BaseVideoManager {
    public static final int MSG_PREPARE = 0;
    public static final int MSG_SET_DISPLAY = 1;
    public static final int MSG_RELEASE = 2;

    public PlayerControl playerManager;
    public Context appContext;
    public String url = "";
    public String playTag = "";
    public int playPosition = -22;
    public int seekTimeout = 8000;
    public int timeout = 8000;
    public int bufferPoint;
    public int bufferSize;
    public int videoWidth;
    public int videoHeight;
    public int rotation;
    public boolean cacheEnabled;
    public boolean looping;

    private Surface surface;
    private WeakReference<PlaybackListener> listener;
    private HandlerThread workerThread;
    private Handler worker;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Starts the worker thread that prepares the player (its release runs on the main thread).
     */
    protected void initManager() {
        workerThread = new HandlerThread("VideoManager");
        workerThread.start();
        worker = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleWorkerMessage(msg);
            }
        };
    }

    /**
     * A new player engine for each prepare.
     */
    protected abstract PlayerControl createPlayer();

    public void initContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public void sendMessage(Message message) {
        worker.sendMessage(message);
    }

    private void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case MSG_PREPARE:
                bufferPoint = 0;
                if (playerManager != null) {
                    // the player that is playing is released first, so that its end reaches no later listener
                    main.post(playerManager::release);
                }
                // Unlike GSYVideoPlayer, which keeps the new player as playerManager, the player
                // made here is not stored in playerManager.
                PlayerControl player = createPlayer();
                if (player == null) {
                    return;
                }
                player.prepare(appContext, msg, null, null);
                if (player.getMediaInfo() instanceof PlayerBase) {
                    ((PlayerBase) player.getMediaInfo()).setOwner(this);
                    ((PlayerBase) player.getMediaInfo()).prepareAsync();
                }
                if (surface != null) {
                    Message display = Message.obtain();
                    display.what = MSG_SET_DISPLAY;
                    display.obj = surface;
                    player.handleMessage(display);
                }
                break;
            case MSG_SET_DISPLAY:
                if (playerManager != null) {
                    playerManager.handleMessage(msg);
                }
                break;
            case MSG_RELEASE:
                if (playerManager != null) {
                    // released on the main thread, where the app builds its player (ExoPlayer throws on any other)
                    main.post(playerManager::release);
                    playerManager = null;
                }
                bufferPoint = 0;
                break;
            default:
                break;
        }
    }

    public void setListener(PlaybackListener playbackListener) {
        listener = playbackListener == null ? null : new WeakReference<>(playbackListener);
    }

    public PlaybackListener lastListener() {
        return listener == null ? null : listener.get();
    }

    /**
     * setListener
     */
    public void m(PlaybackListener playbackListener) {
        setListener(playbackListener);
    }

    /**
     * setPlayTag
     */
    public void i(String tag) {
        playTag = tag;
    }

    /**
     * setPlayPosition
     */
    public void w(int position) {
        playPosition = position;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * The surface is handed on to the player on the worker thread.
     */
    public void setSurface(Surface value) {
        surface = value;
        Message message = Message.obtain();
        message.what = MSG_SET_DISPLAY;
        message.obj = value;
        sendMessage(message);
    }

    public void setDisplay(Surface value) {
        setSurface(value);
    }

    public void releaseMediaPlayer() {
        Message message = Message.obtain();
        message.what = MSG_RELEASE;
        sendMessage(message);
        url = "";
        playTag = "";
        playPosition = -22;
    }

    /**
     * Releases the player and ends the worker thread: this manager is not used again.
     */
    public void release() {
        releaseMediaPlayer();
        workerThread.quitSafely();
    }

    public void start() {
        if (playerManager != null) {
            playerManager.start();
        }
    }

    public void pause() {
        if (playerManager != null) {
            playerManager.pause();
        }
    }

    public void seekTo(long position) {
        if (playerManager != null) {
            playerManager.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return playerManager != null && playerManager.isPlaying();
    }

    public long getCurrentPosition() {
        return playerManager != null ? playerManager.getCurrentPosition() : 0L;
    }

    public long getDuration() {
        return playerManager != null ? playerManager.getDuration() : 0L;
    }

    // ---- events from the player engine, handed to the listener on the main thread ----

    public void onPrepared() {
        main.post(() -> {
            PlaybackListener l = lastListener();
            if (l != null) {
                l.onPrepared();
            }
        });
    }

    public void onAutoCompletion() {
        main.post(() -> {
            PlaybackListener l = lastListener();
            if (l != null) {
                l.onAutoCompletion();
            }
        });
    }

    public void onInfo(int what, int extra) {
        main.post(() -> {
            PlaybackListener l = lastListener();
            if (l != null) {
                l.onInfo(what, extra);
            }
        });
    }

    public void onSeekComplete() {
        main.post(() -> {
            PlaybackListener l = lastListener();
            if (l != null) {
                l.onSeekComplete();
            }
        });
    }

    /**
     * Only the size is kept here; GSYVideoPlayer also posts the change on to its listener.
     */
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }
}
