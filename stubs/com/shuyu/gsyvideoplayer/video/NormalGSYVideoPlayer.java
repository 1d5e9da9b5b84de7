// Stand-in for GSYVideoPlayer's NormalGSYVideoPlayer (with its control-view base): the standard controls over GSYVideoView — start button, seek bar, top and bottom bars, lock, auto-hide, and touch gestures for seeking, volume and brightness.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * Drives the player controls from the play state. setStateAndUi shows or hides the bars, the start
 * button and the loading view, runs a 300 ms progress tick, and hides the controls after u1 ms.
 * Once a touch on the surface moves past p1 pixels, it picks seek, volume or brightness, and a
 * seek is applied on release. Unlike GSYVideoPlayer's NormalGSYVideoPlayer, it shows no seek,
 * brightness or volume dialogs; during a seek only the current-time text changes. It asks for no
 * Wi-Fi confirmation before playing on a metered network and has no fullscreen or orientation
 * handling.
 */
public abstract class NormalGSYVideoPlayer extends GSYVideoView implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /** start button */
    public View T1;
    /** loading view */
    public View V1;
    /** progress bar */
    public SeekBar W1;
    /** lock icon */
    public ImageView Z1;
    /** title */
    public TextView c2;
    /** top bar */
    public View d2;
    /** bottom bar */
    public View e2;
    /** current time text */
    protected TextView mCurrentTimeTextView;
    /** total time text */
    protected TextView mTotalTimeTextView;
    /** volume dialog */
    public Dialog G2;
    /** progress bar of the volume dialog */
    public ProgressBar J2;
    /** drawable for the volume progress */
    public Drawable R2;
    /** screen locked */
    public boolean M1;
    /** the seek bar is being dragged */
    public boolean P1;
    /** touch gestures on */
    public boolean Z0 = true;
    /** ms before the controls hide */
    public int u1 = 2500;
    /** move in px before a gesture starts */
    public int p1 = 80;
    /** px from the screen edge where a horizontal move changes volume, not position */
    public int r1;
    /** down x, down y */
    public float v1;
    public float w1;
    /** gesture: change position, change volume, change brightness, first move */
    public boolean C1;
    public boolean D1;
    public boolean E1;
    public boolean F1;
    /** position when the gesture started */
    public long n1;
    /** taps: double tap toggles play, single tap toggles the controls */
    public GestureDetector j2;

    protected long mSeekTimePosition;
    protected int mDownVolume;
    protected float mBrightness = -1f;
    protected boolean mNeedOrientationUtils = true;
    protected boolean mNeedShowWifiTip;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (w == CURRENT_STATE_PLAYING || w == CURRENT_STATE_PAUSE) {
                setTextAndProgress(0);
            }
            uiHandler.postDelayed(this, 300);
        }
    };
    private final Runnable dismissControls = new Runnable() {
        @Override
        public void run() {
            if (w != CURRENT_STATE_NORMAL && w != CURRENT_STATE_ERROR && w != CURRENT_STATE_AUTO_COMPLETE) {
                D0();
            }
        }
    };

    public NormalGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getLayoutId();

    public int getVolumeLayoutId() {
        return 0;
    }

    public int getVolumeProgressId() {
        return 0;
    }

    private View findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override
    protected void S(Context context) {
        super.S(context);
        View.inflate(context, getLayoutId(), this);
        T1 = findByName("start");
        V1 = findByName("loading");
        W1 = (SeekBar) findByName("progress");
        c2 = (TextView) findByName("title");
        d2 = findByName("layout_top");
        e2 = findByName("layout_bottom");
        Z1 = (ImageView) findByName("lock_screen");
        mCurrentTimeTextView = (TextView) findByName("current");
        mTotalTimeTextView = (TextView) findByName("total");
        View surfaceContainer = findByName("surface_container");
        ViewGroup container = surfaceContainer instanceof ViewGroup ? (ViewGroup) surfaceContainer : this;
        addTextureView(container);
        container.setOnClickListener(this);
        container.setOnTouchListener(this);
        if (T1 != null) {
            T1.setOnClickListener(this);
        }
        if (W1 != null) {
            W1.setOnSeekBarChangeListener(this);
            W1.setOnTouchListener(this);
        }
        if (Z1 != null) {
            Z1.setOnClickListener(v -> H0());
        }
        r1 = CommonUtil.getScreenWidth(context) / 10;
        j2 = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                b1(e);
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!C1 && !D1 && !E1) {
                    J0(e);
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    public View getStartButton() {
        return T1;
    }

    public void setDismissControlTime(int dismissControlTime) {
        u1 = dismissControlTime;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        Z0 = isTouchWiget;
    }

    public void setNeedOrientationUtils(boolean needOrientationUtils) {
        mNeedOrientationUtils = needOrientationUtils;
    }

    public void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void setStateAndUi(int state) {
        super.setStateAndUi(state);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                q0();
                cancelProgressTimer();
                p0();
                break;
            case CURRENT_STATE_PREPAREING:
                r0();
                startProgressTimer();
                break;
            case CURRENT_STATE_PLAYING:
                s0();
                startProgressTimer();
                Z0();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                u0();
                break;
            case CURRENT_STATE_PAUSE:
                t0();
                p0();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                v0();
                cancelProgressTimer();
                if (W1 != null) {
                    W1.setProgress(100);
                }
                break;
            case CURRENT_STATE_ERROR:
                w0();
                cancelProgressTimer();
                break;
            default:
                break;
        }
        O1();
    }

    // ---- control hooks: show/clear the controls for each state ----

    /** changeUiToNormal */
    protected void q0() {
        setViewShowState(d2, VISIBLE);
        setViewShowState(e2, INVISIBLE);
        setViewShowState(T1, VISIBLE);
        setViewShowState(V1, INVISIBLE);
    }

    /** changeUiToPreparingShow */
    protected void r0() {
        setViewShowState(d2, VISIBLE);
        setViewShowState(e2, VISIBLE);
        setViewShowState(T1, INVISIBLE);
        setViewShowState(V1, VISIBLE);
    }

    /** changeUiToPlayingShow */
    protected void s0() {
        setViewShowState(d2, VISIBLE);
        setViewShowState(e2, VISIBLE);
        setViewShowState(T1, VISIBLE);
        setViewShowState(V1, INVISIBLE);
    }

    /** changeUiToPauseShow */
    protected void t0() {
        s0();
    }

    /** changeUiToPlayingBufferingShow */
    protected void u0() {
        setViewShowState(T1, INVISIBLE);
        setViewShowState(V1, VISIBLE);
    }

    /** changeUiToCompleteShow */
    protected void v0() {
        s0();
    }

    /** changeUiToError */
    protected void w0() {
        setViewShowState(T1, VISIBLE);
        setViewShowState(V1, INVISIBLE);
    }

    /** changeUiToPreparingClear */
    protected void H1() {
        D0();
        setViewShowState(V1, VISIBLE);
    }

    /** changeUiToPlayingClear */
    protected void I1() {
        D0();
    }

    /** changeUiToPauseClear */
    protected void J1() {
        D0();
    }

    /** changeUiToPlayingBufferingClear */
    protected void K1() {
        D0();
        setViewShowState(V1, VISIBLE);
    }

    /** changeUiToClear */
    protected void L1() {
        D0();
    }

    /** changeUiToCompleteClear */
    protected void M1() {
        D0();
        setViewShowState(T1, VISIBLE);
    }

    /** hideAllWidget */
    protected void D0() {
        setViewShowState(d2, INVISIBLE);
        setViewShowState(e2, INVISIBLE);
        setViewShowState(T1, INVISIBLE);
        setViewShowState(V1, INVISIBLE);
    }

    /** updateStartImage */
    protected void O1() {
        if (T1 != null) {
            T1.setActivated(w == CURRENT_STATE_PLAYING);
        }
    }

    /** onClickUiToggle: shows the controls when hidden, hides them when shown. */
    protected void J0(MotionEvent event) {
        if (M1) {
            setViewShowState(Z1, VISIBLE);
            Z0();
            return;
        }
        boolean shown = e2 != null && e2.getVisibility() == VISIBLE;
        if (shown) {
            switch (w) {
                case CURRENT_STATE_PREPAREING: H1(); break;
                case CURRENT_STATE_PLAYING: I1(); break;
                case CURRENT_STATE_PAUSE: J1(); break;
                case CURRENT_STATE_PLAYING_BUFFERING_START: K1(); break;
                case CURRENT_STATE_AUTO_COMPLETE: M1(); break;
                default: L1(); break;
            }
        } else {
            switch (w) {
                case CURRENT_STATE_PREPAREING: r0(); break;
                case CURRENT_STATE_PLAYING: s0(); Z0(); break;
                case CURRENT_STATE_PAUSE: t0(); break;
                case CURRENT_STATE_PLAYING_BUFFERING_START: u0(); break;
                case CURRENT_STATE_AUTO_COMPLETE: v0(); break;
                case CURRENT_STATE_ERROR: w0(); break;
                default: q0(); break;
            }
        }
    }

    /** lockTouchLogic: toggles the screen lock. */
    protected void H0() {
        M1 = !M1;
        if (M1) {
            D0();
        }
        setViewShowState(Z1, VISIBLE);
    }

    // ---- timers ----

    protected void startProgressTimer() {
        uiHandler.removeCallbacks(progressTick);
        uiHandler.post(progressTick);
    }

    protected void cancelProgressTimer() {
        uiHandler.removeCallbacks(progressTick);
    }

    public void startDismissControlViewTimer() {
        uiHandler.removeCallbacks(dismissControls);
        uiHandler.postDelayed(dismissControls, u1);
    }

    /** startDismissControlViewTimer */
    protected void Z0() {
        startDismissControlViewTimer();
    }

    /** cancelDismissControlViewTimer */
    protected void p0() {
        uiHandler.removeCallbacks(dismissControls);
    }

    /** cancelProgressTimer */
    protected void e0() {
        cancelProgressTimer();
    }

    /** The play-list hooks of a single player do nothing. */
    protected void n0() {
    }

    protected void o0() {
    }

    // ---- start button ----

    @Override
    public void onClick(View v) {
        if (v == T1) {
            y0();
        }
    }

    /** isShowNetConfirm: ask before playing on a metered network. */
    protected boolean G0() {
        if (!mNeedShowWifiTip) {
            return false;
        }
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }

    /** showWifiDialog: plays on. */
    protected void Y0() {
        k0();
    }

    /** startButtonLogic */
    protected void k0() {
        b0();
    }

    /** clickStartIcon */
    protected void y0() {
        if (f1 == null || f1.isEmpty()) {
            return;
        }
        if (w == CURRENT_STATE_NORMAL || w == CURRENT_STATE_ERROR) {
            if (G0()) {
                Y0();
            } else {
                k0();
            }
        } else if (w == CURRENT_STATE_PLAYING) {
            b();
        } else if (w == CURRENT_STATE_PAUSE) {
            if (!T0 && !Y0) {
                j0();
            }
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (w == CURRENT_STATE_AUTO_COMPLETE) {
            k0();
        }
    }

    @Override
    public void l0() {
        super.l0();
        Z0();
    }

    @Override
    protected void m0() {
        keepScreenOn(true);
        b1.j();
    }

    // ---- progress ----

    public void setTextAndProgress(int secProgress) {
        S0(secProgress, false);
    }

    /** setTextAndProgress(secProgress, forceChange) */
    protected void S0(int secProgress, boolean forceChange) {
        long position = getCurrentPositionWhenPlaying();
        long duration = getDuration();
        long progress = duration > 0 ? position * 100 / duration : 0;
        setProgressAndTime(progress, secProgress, position, duration, forceChange);
    }

    public void setProgressAndTime(long progress, long secProgress, long currentTime, long totalTime, boolean forceChange) {
        if (W1 == null || P1) {
            return;
        }
        if (progress != 0 || forceChange) {
            W1.setProgress((int) progress);
        }
        if (secProgress > 0) {
            W1.setSecondaryProgress((int) secProgress);
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(currentTime));
        }
        if (mTotalTimeTextView != null && totalTime > 0) {
            mTotalTimeTextView.setText(CommonUtil.stringForTime(totalTime));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(progress * getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        P1 = true;
        p0();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        P1 = false;
        if (w == CURRENT_STATE_PLAYING || w == CURRENT_STATE_PAUSE) {
            long time = seekBar.getProgress() * getDuration() / 100;
            getGSYVideoManager().seekTo(time);
        }
        Z0();
    }

    // ---- touch gestures ----

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == W1) {
            return false;
        }
        if (M1) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                J0(event);
            }
            return true;
        }
        if (!Z0) {
            j2.onTouchEvent(event);
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v1 = x;
                w1 = y;
                C1 = false;
                D1 = false;
                E1 = false;
                F1 = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - v1;
                float deltaY = y - w1;
                if (!C1 && !D1 && !E1) {
                    f1(Math.abs(deltaX), Math.abs(deltaY));
                }
                e1(deltaX, deltaY, y);
                break;
            case MotionEvent.ACTION_UP:
                boolean seek = C1;
                g1();
                if (seek) {
                    getGSYVideoManager().seekTo(mSeekTimePosition);
                    long duration = getDuration();
                    if (W1 != null && duration > 0) {
                        W1.setProgress((int) (mSeekTimePosition * 100 / duration));
                    }
                }
                Z0();
                break;
            default:
                break;
        }
        j2.onTouchEvent(event);
        return true;
    }

    /** touchDoubleUp: play or pause. */
    protected void b1(MotionEvent event) {
        if (T0) {
            y0();
        }
    }

    /** touchSurfaceMoveFullLogic: picks the gesture once the move passes the threshold. */
    protected void f1(float absDeltaX, float absDeltaY) {
        if (absDeltaX > p1 || absDeltaY > p1) {
            p0();
            if (absDeltaX >= p1) {
                if (Math.abs(CommonUtil.getScreenWidth(getContext()) - v1) > r1) {
                    C1 = true;
                    n1 = getCurrentPositionWhenPlaying();
                } else {
                    D1 = true;
                    mDownVolume = b1.f().getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            } else {
                boolean nearEdge = Math.abs(CommonUtil.getScreenHeight(getContext()) - w1) <= r1;
                if (F1) {
                    E1 = v1 < CommonUtil.getScreenWidth(getContext()) * 0.5f;
                    F1 = false;
                }
                if (!E1) {
                    D1 = !nearEdge;
                    mDownVolume = b1.f().getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            }
        }
    }

    /** touchSurfaceMove: applies the gesture picked by f1. */
    protected void e1(float deltaX, float deltaY, float y) {
        int width = getWidth() > 0 ? getWidth() : CommonUtil.getScreenWidth(getContext());
        int height = getHeight() > 0 ? getHeight() : CommonUtil.getScreenHeight(getContext());
        if (C1) {
            long duration = getDuration();
            mSeekTimePosition = Math.max(0L, Math.min(duration, (long) (n1 + deltaX * duration / width)));
            W0(deltaX, CommonUtil.stringForTime(mSeekTimePosition), mSeekTimePosition, CommonUtil.stringForTime(duration), duration);
        } else if (D1) {
            AudioManager audio = b1.f();
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int delta = (int) (-deltaY / height * max * 3);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, mDownVolume + delta)), 0);
        } else if (E1 && Math.abs(deltaY) > p1 && d1 instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) d1).getWindow().getAttributes();
            if (mBrightness < 0) {
                mBrightness = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
            }
            params.screenBrightness = Math.max(0.01f, Math.min(1f, mBrightness - deltaY / height));
            ((Activity) d1).getWindow().setAttributes(params);
            U0(params.screenBrightness);
        }
    }

    /** touchSurfaceUp: closes the gesture dialogs. */
    protected void g1() {
        A0();
        B0();
        z0();
        C1 = false;
        D1 = false;
        E1 = false;
        mBrightness = -1f;
    }

    /** showBrightnessDialog */
    protected void U0(float percent) {
    }

    /** showProgressDialog */
    protected void W0(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(seekTime);
        }
    }

    /** dismissProgressDialog */
    protected void A0() {
    }

    /** dismissVolumeDialog */
    protected void B0() {
        if (G2 != null) {
            G2.dismiss();
        }
    }

    /** dismissBrightnessDialog */
    protected void z0() {
    }

    @Override
    public void f0() {
        cancelProgressTimer();
        p0();
        super.f0();
    }
}
