// Stand-in for GSYVideoPlayer's GSYVideoView: a view that plays one url through a video manager, renders into a TextureView and keeps the play state.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.util.Map;

import app.video.res.BaseVideoManager;
import playback.PlaybackListener;

/**
 * Keeps the play state in w, starts, pauses and resumes the manager's player, and requests and
 * gives back audio focus. It turns the manager's PlaybackListener callbacks into state changes,
 * with infos 701 and 702 (Android's buffering start and end) entering and leaving buffering.
 * Unlike the library's GSYVideoView, it always renders into a TextureView, whatever the render
 * type. Its prepare step m0 does nothing here, so subclasses must hand the url to the manager
 * themselves.
 */
public abstract class GSYVideoView extends FrameLayout implements PlaybackListener, TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** current state */
    public int w = -1;
    /** state before buffering started, -1 for none */
    public int H = -1;
    /** play position in a list */
    public int x = -22;
    /** play tag */
    public String c1 = "";
    /** context */
    public Context d1;
    /** url as given */
    public String e1 = "";
    /** url that plays */
    public String f1 = "";
    /** title */
    public String g1 = "";
    /** request headers */
    public Map<String, String> S0;
    /** speed */
    public float P0 = 1.0f;
    /** cache while playing */
    public boolean Q0;
    /** cache folder */
    public File j1;
    /** override file extension */
    public String i1;
    /** prepared since the last prepare */
    public boolean T0;
    /** start as soon as prepared */
    public boolean Y0 = true;
    /** release when audio focus is lost */
    public boolean a1 = true;
    /** audio focus */
    public AudioFocus b1;
    /** outside observer */
    public VideoAllCallBack k1;
    /** the surface frames go to */
    public Surface a;

    protected boolean mLooping;
    protected long mSeekOnStart;
    protected TextureView mTextureView;

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        S(context);
    }

    /**
     * init
     */
    protected void S(Context context) {
        d1 = context;
        b1 = new AudioFocus(context, this::onAudioFocusChange);
    }

    /**
     * Puts a TextureView into container; frames of the manager's player are drawn there.
     */
    protected void addTextureView(ViewGroup container) {
        if (mTextureView != null && mTextureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mTextureView.getParent()).removeView(mTextureView);
        }
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        container.addView(mTextureView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract BaseVideoManager getGSYVideoManager();

    /**
     * Moves to a state; subclasses show the matching controls.
     */
    public void setStateAndUi(int state) {
        w = state;
    }

    public Context getActivityContext() {
        return d1;
    }

    public boolean X() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        Y0 = startAfterPrepared;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        a1 = releaseWhenLossAudio;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        k1 = callBack;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    /**
     * setUp: remembers url and title; false while that url is already playing.
     */
    public boolean h0(String url, boolean cacheWithPlay, File cachePath, String title, boolean changeState) {
        if (w == CURRENT_STATE_PLAYING && url != null && url.equals(f1)) {
            return false;
        }
        e1 = url;
        f1 = url;
        Q0 = cacheWithPlay;
        j1 = cachePath;
        g1 = title == null ? "" : title;
        if (changeState) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
        return true;
    }

    /**
     * startPlayLogic
     */
    public void l0() {
        b0();
    }

    /**
     * prepareVideo
     */
    protected void b0() {
        m0();
    }

    /**
     * startPrepare: subclasses hand the url to their manager.
     */
    protected void m0() {
    }

    /**
     * startAfterPrepared
     */
    protected void j0() {
        T0 = true;
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mSeekOnStart > 0) {
            getGSYVideoManager().seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
    }

    public void setDisplay(Surface surface) {
        getGSYVideoManager().setDisplay(surface);
    }

    public long getDuration() {
        return getGSYVideoManager().getDuration();
    }

    public long getCurrentPositionWhenPlaying() {
        if (w == CURRENT_STATE_PLAYING || w == CURRENT_STATE_PAUSE || w == CURRENT_STATE_PLAYING_BUFFERING_START) {
            return getGSYVideoManager().getCurrentPosition();
        }
        return 0L;
    }

    protected void keepScreenOn(boolean on) {
        if (d1 instanceof Activity) {
            if (on) {
                ((Activity) d1).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) d1).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * onVideoPause
     */
    public void b() {
        if (w == CURRENT_STATE_PREPAREING) {
            return;
        }
        getGSYVideoManager().pause();
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    /**
     * onVideoResume
     */
    public void C() {
        if (w != CURRENT_STATE_PAUSE) {
            return;
        }
        if (!a1) {
            b1.j();
        }
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    /**
     * onAutoCompletion: playback reached the end.
     */
    public void t() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        keepScreenOn(false);
        b1.a();
    }

    /**
     * onCompletion: the player was released.
     */
    public void y() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        keepScreenOn(false);
        b1.a();
    }

    /**
     * onError
     */
    public void q(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    /**
     * release: lets go of the manager's player if this view holds it.
     */
    public void f0() {
        if (getGSYVideoManager().lastListener() == this) {
            getGSYVideoManager().setListener(null);
        }
        keepScreenOn(false);
        b1.a();
    }

    protected void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && a1) {
            f0();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && w == CURRENT_STATE_PLAYING) {
            b();
        }
    }

    // ---- PlaybackListener ----

    @Override
    public void onStartPrepared() {
    }

    @Override
    public void onPrepared() {
        if (w != CURRENT_STATE_PREPAREING) {
            return;
        }
        T0 = true;
        if (Y0) {
            j0();
        } else {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onCompletion() {
        y();
    }

    @Override
    public void onAutoCompletion() {
        t();
    }

    @Override
    public void onError(int what, int extra) {
        q(what, extra);
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == 701) {
            H = w;
            if (T0 && w != CURRENT_STATE_PREPAREING) {
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            }
        } else if (what == 702) {
            if (H != -1) {
                if (T0 && w != CURRENT_STATE_PREPAREING) {
                    setStateAndUi(H == CURRENT_STATE_PLAYING_BUFFERING_START ? CURRENT_STATE_PLAYING : H);
                }
                H = -1;
            }
        }
    }

    @Override
    public void onBufferingUpdate(int percent, int extra) {
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onVideoReset() {
    }

    // ---- surface ----

    /**
     * onSurfaceAvailable
     */
    protected void a(Surface surface) {
        a = surface;
        setDisplay(surface);
    }

    /**
     * onSurfaceUpdated
     */
    protected void s(Surface surface) {
    }

    /**
     * onSurfaceDestroyed
     */
    protected boolean B(Surface surface) {
        setDisplay(null);
        a = null;
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        a(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        Surface surface = a;
        boolean released = B(surface);
        if (surface != null) {
            surface.release();
        }
        return released;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        s(a);
    }
}
