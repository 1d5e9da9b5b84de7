/*
 * Plays one video or the episodes of a show in a NormalGSYVideoPlayer subclass, adding subtitles,
 * saved track choices, seeking gestures, a volume dialog and moving to the next episode. playVideo
 * and playEpisode build the stream and subtitle URLs through EpisodeRepo and hand them to h0. m0
 * prepares the ExoVideoManager singleton with those subtitles, and onPrepared then restores the
 * saved subtitle and audio tracks and the progress bar. Most UI state overrides forward to
 * VideoUiStateHelper, and completion goes to EpisodeSwitchHelper first. The pauseManually flag is
 * shared by b, C, resumeIgnoreState and y0, and every helper exists only after S has run
 * initHelpers.
 */
package com.jalberio.im.component.video

import com.jalberio.im.core.BaseActivity
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import logging.Logger

import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.GSYVideoType

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.text.Cue
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageImageView
import com.jalberio.im.component.utils.CountDownTimer2
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.episodeData
import com.jalberio.im.component.utils.extension.showId as episodeShowId
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.loadImageRes
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.setMargins
import com.jalberio.im.component.video.helper.VideoUiStateHelper
import com.jalberio.im.component.video.helper.WmVideoQualityHelper
import com.jalberio.im.component.video.helper.WmVideoStateHelper
import com.jalberio.im.component.video.helper.EpisodeSwitchHelper
import com.jalberio.im.component.video.helper.PlayerErrorHelper
import com.jalberio.im.component.video.helper.ControlsAutoHideHelper
import com.jalberio.im.component.video.helper.TrackSelectionHelper
import com.jalberio.im.component.video.helper.PlayerClickBinder
import com.jalberio.im.component.video.helper.SeekGestureHelper
import com.jalberio.im.component.video.helper.PlayerUiHelper
import com.jalberio.im.component.video.model.EpisodeSubtitleData
import com.jalberio.im.component.video.model.WmEpisodeData
import com.jalberio.im.component.video.repo.EpisodeRepo

import app.video.track.VideoEpisodesDialog
import app.video.track.VideoQualityDialog
import app.video.track.TrackSelectionDialog

import seekbar.SeekBarDelegate

import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds

import app.video.res.StyleRes

import java.io.File

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * Also a Player.Listener, so onCues receives subtitle cues and passes them to
 * PlayerUiHelper.updateSubtitleText.
 */
class WmSubtitleVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NormalGSYVideoPlayer(context, attrs), Player.Listener {

    /**
     * Public accessors over inherited members; M1 is the same value that q() checks after an
     * error.
     */
    fun getIsLockScreen(): Boolean = M1

    fun setIsLockScreen(lock: Boolean) {
        M1 = lock
    }

    /**
     * Read-only views of inherited members, used from outside through the player instance; none of
     * them copies state.
     */
    val loopingOpen: Boolean get() = X()
    val rewindButtonOpen: View? get() = mRewind
    val forwardButtonOpen: View? get() = mFastForward
    val dismissControlTimeOpen: Int get() = u1
    val overrideExtensionOpen: String? get() = i1
    val cacheOpen: Boolean get() = Q0
    /**
     * With no j1 set, the application's cache directory is used instead.
     */
    val cachePathOpen: File get() = j1 ?: WmApp.appContext.cacheDir
    val currentPositionOpen: Long get() = getGSYVideoManager().currentPosition
    var hadSeekTouchOpen: Boolean
        get() = P1
        set(value) {
            P1 = value
        }
    val currentStateOpen: Int get() = w
    val volumeDialogOpen: Dialog? get() = G2
    val surfaceOpen: Surface get() = a
    val startButtonOpen: View get() = T1
    val loadingProgress: View? get() = V1
    val speedOpen: Float get() = P0
    val progressBarOpen: SeekBar get() = W1
    val bottomContainer: View get() = e2
    val topContainer: View get() = d2
    val lockScreenIcon: ImageView? get() = Z1

    /**
     * e1 is the URL that l0 and m0 pass on and that f0 logs on release.
     */
    fun setOriginalUrl(url: String) {
        e1 = url
    }

    /**
     * Setting this to true makes b(), C() and resumeIgnoreState do nothing until it is cleared
     * again.
     */
    fun setPauseManually(pauseManually: Boolean) {
        this.pauseManually = pauseManually
    }

    override fun getVolumeLayoutId(): Int {
        return LayoutRes2.video_volume_wm_dialog
    }

    override fun getVolumeProgressId(): Int {
        return ResourceIds.volume_wm_progressbar
    }

    /**
     * initContext runs on every call before the singleton is returned, so any caller gets a
     * manager that has the view's context.
     */
    override fun getGSYVideoManager(): ExoVideoManager {
        ExoVideoManager.getInstance().initContext(context)
        return ExoVideoManager.getInstance()
    }

    /**
     * Runs from S after super.S, so every lateinit helper below is unset before then, and reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    fun initHelpers() {
        // PlayerUiHelper is created and binds its views before any other helper is built, so the
        // later helpers can find bound views.
        initHelper = PlayerUiHelper(this)
        initHelper.bindViews()

        stateHelper = WmVideoStateHelper(this)
        qualityHelper = WmVideoQualityHelper(this)
        subtitleAudioTrackHelper = TrackSelectionHelper(this)
        networkHelper = PlayerErrorHelper(this)
        forwardRewindHelper = SeekGestureHelper(this)
        changeUiHelper = VideoUiStateHelper(this)

        // These two are created after changeUiHelper.
        timerTaskHelper = ControlsAutoHideHelper(this)
        multiEpisodesHelper = EpisodeSwitchHelper(this)

        // The click binder comes last so its clicks can reach every helper created above; C()
        // calls setupClicks again on each resume.
        clickHelper = PlayerClickBinder(this)
        clickHelper.setupClicks()
    }

    /**
     * Only restarts the auto-hide timer; resetControlsTimer does exactly the same.
     */
    fun startTimerTask() {
        timerTaskHelper.startTimer()
    }

    fun updateStartButtonIcon() {
        O1()
    }

    fun resetControlsTimer() {
        startTimerTask()
    }

    /**
     * l0 is overridden below and does not call super.
     */
    fun startPlayback() {
        l0()
    }

    /**
     * Goes through the b() override, so nothing happens while pauseManually is set.
     */
    fun pausePlayback() {
        b()
    }

    fun resumePlayback() {
        C()
    }

    /**
     * Goes through f0, which also saves episode progress and cancels the seek and state jobs.
     */
    fun releasePlayer() {
        f0()
    }

    /**
     * The volume keys were let go: the volume dialog closes.
     */
    fun cancelTimerTask() {
        B0()
    }

    /**
     * Z0 also sets whether the progress bar is enabled in onPrepared.
     */
    fun isSeekEnabled(): Boolean {
        return Z0
    }

    /**
     * A video is loaded: preparing, playing, buffering or paused.
     */
    fun isPlayable(): Boolean = w == CURRENT_STATE_PREPAREING || w == CURRENT_STATE_PLAYING ||
        w == CURRENT_STATE_PLAYING_BUFFERING_START || w == CURRENT_STATE_PAUSE

    /**
     * A quality switch was asked for: the loading dialog shows until the switch ends.
     */
    fun prepareSwitch() {
        activity.showLoading()
    }

    /**
     * The quality switch failed: the current player simply goes on.
     */
    fun restorePlayback() {
        activity.hideLoading()
    }

    /**
     * The player of the new quality is about to load: the spinner shows over the picture.
     */
    fun prepareForLoad() {
        setViewShowState(V1, VISIBLE)
    }

    fun resetUiState() {
        changeUiHelper.hideControls()
    }

    fun changeUiToPreparingShow() {
        r0()
    }

    fun changeUiToPlayingShow() {
        s0()
    }

    fun changeUiToPlayingClear() {
        I1()
    }

    fun changeUiToPlayingBufferingShow() {
        u0()
    }

    /**
     * A hold-to-seek began: the controls stay up while it runs.
     */
    fun onLongSeekStart() {
        p0()
    }

    /**
     * The hold-to-seek ended: the controls hide again after the usual delay.
     */
    fun onLongSeekEnd() {
        Z0()
    }

    /**
     * Paused, the picture keeps its last frame, so the cover must not hide it.
     */
    fun updatePauseCover() {
        if (w == CURRENT_STATE_PAUSE) {
            mCoverImageContainer?.visibility = INVISIBLE
        }
    }

    /**
     * The new quality's player has the surface: the spinner goes and the start button matches the
     * state.
     */
    fun restoreView() {
        setViewShowState(V1, INVISIBLE)
        updateStartButtonIcon()
    }

    /**
     * Skips super.b() entirely while pauseManually is true.
     */
    override fun b() {
        if (!pauseManually) {
            super.b()
            initHelper.logDebug("video pause")
        }
    }

    /**
     * Resumes only when pauseManually is false.
     */
    override fun C() {
        if (!pauseManually) {
            super.C()
            initHelper.logDebug("video resume")
        }

        // Runs whether or not the resume happened.
        clickHelper.setupClicks()
    }

    /**
     * After super.b0, when T0 is set and another episode exists, the loading view shows and the
     * start button hides.
     */
    override fun b0() {
        super.b0()

        if (T0 && multiEpisodesHelper.hasNext()) {
            setViewShowState(V1, VISIBLE)
            setViewShowState(startButton, INVISIBLE)
        }
    }

    /**
     * With the screen locked, super.b1 is never called, so the event does nothing.
     */
    override fun b1(event: MotionEvent?) {
        if (getIsLockScreen()) {
            return
        }

        super.b1(event)
    }

    /**
     * Once a surface is available the cover is hidden, here only when GSYVideoType.getRenderType() is not GSYVideoType.TEXTURE.
     */
    override fun a(surface: Surface?) {
        super.a(surface)

        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mCoverImageContainer != null) {
                if (mCoverImageContainer!!.visibility == View.VISIBLE) {
                    mCoverImageContainer!!.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun Z0() {
        super.Z0()
    }

    /**
     * Unlike C(), this starts the manager directly and sets CURRENT_STATE_PLAYING without checking
     * the current state.
     */
    fun resumeIgnoreState() {
        if (!pauseManually) {
            getGSYVideoManager().start()
            setStateAndUi(CURRENT_STATE_PLAYING)
            if (b1 != null && !a1) {
                b1!!.j()
            }

            initHelper.logDebug("video resume ignore state")
        }
    }

    override fun getLayoutId(): Int {
        return LayoutRes2.video_layout_wm
    }

    /**
     * Clears the display and returns true.
     */
    override fun B(surface: Surface?): Boolean {
        setDisplay(null)
        return true
    }

    override fun H0() {

    }

    /**
     * Passes e1 and g1 to k1 when k1 is set, then runs b0 and Z0 without calling super.l0.
     */
    override fun l0() {
        k1?.x(e1, g1, WmSubtitleVideoPlayer::class.java)
        Logger.d("video debug startPlayLogic url:$e1")
        b0()
        Z0()
    }

    /**
     * Prepares playback: registers this view with the manager, passes c1 and x, and resets T0 to
     * false.
     */
    override fun m0() {
        val videoManager = getGSYVideoManager()
        videoManager.m(this)
        videoManager.i(c1)
        videoManager.w(x)

        T0 = false
        k1?.y(e1, g1, this)

        b1?.j()

        // 保持屏幕常亮，失败时忽略
        try {
            if (d1 is Activity) {
                val activity = d1 as Activity
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (e: Throwable) {
        }

        H = -1
        // The subtitle list and showId from playVideo or playEpisode go to the manager along with
        // the cache options Q0, j1 and i1 and the speed P0.
        getGSYVideoManager().prepareWithSubtitles(
            showId,
            f1,
            mSubTitles,
            this,
            null,
            S0,
            P0,
            Q0,
            j1,
            i1
        )
        // The state moves to preparing only after the prepare call returns.
        setStateAndUi(CURRENT_STATE_PREPAREING)
    }

    override fun n0() {
        super.n0()
    }

    override fun o0() {
        super.o0()
    }

    override fun p0() {
        super.p0()
    }

    /**
     * Unlike a(surface), this hides a visible cover whatever the render type is.
     */
    override fun s(surface: Surface?) {
        super.s(surface)

        if (mCoverImageContainer != null) {
            if (mCoverImageContainer!!.visibility == VISIBLE) {
                mCoverImageContainer!!.visibility = INVISIBLE
            }
        }
    }

    /**
     * This and each following change-UI override forward to one VideoUiStateHelper method, so that
     * helper decides which controls show in each state.
     */
    override fun s0() {
        changeUiHelper.changeUiToPlayingShow()
    }

    override fun t0() {
        changeUiHelper.changeUiToPauseShow()
    }

    override fun u0() {
        changeUiHelper.changeUiToPlayingBufferingShow()
    }

    override fun v0() {
        changeUiHelper.changeUiToCompleteShow()
    }

    override fun w0() {
        changeUiHelper.changeUiToError()
    }

    override fun J1() {
        changeUiHelper.changeUiToPauseClear()
    }

    override fun K1() {
        changeUiHelper.changeUiToPlayingBufferingClear()
    }

    override fun L1() {
        changeUiHelper.changeUiToClear()
    }

    override fun M1() {
        changeUiHelper.changeUiToCompleteClear()
    }

    override fun r0() {
        changeUiHelper.changeUiToPreparingShow()
    }

    override fun D0() {
        changeUiHelper.hideControls()
    }

    override fun q0() {
        changeUiHelper.changeUiToNormal()
    }

    override fun I1() {
        changeUiHelper.changeUiToPlayingClear()
    }

    override fun H1() {
        changeUiHelper.changeUiToPreparingClear()
    }

    /**
     * T1 must be an ImageView, because it is cast without a check.
     */
    override fun O1() {
        val startButton = T1 as ImageView
        if (w == CURRENT_STATE_PLAYING) {
            startButton.setImageResource(DrawableIds.ic_player_episodes_pause)
        } else if (w != CURRENT_STATE_ERROR) {
            startButton.setImageResource(DrawableIds.ic_media_play_white)
        }
    }

    override fun U0(percent: Float) {
    }

    override fun W0(
        deltaX: Float,
        seekTime: String?,
        seekTimePosition: Long,
        totalTime: String?,
        totalTimeDuration: Long
    ) {
    }

    override fun Y0() {

    }

    override fun z0() {
    }

    /**
     * Works out the bar percentage from the manager's position instead of taking a progress value.
     */
    override fun S0(secProgress: Int, forceChange: Boolean) {
        val currentPosition = getGSYVideoManager().currentPosition.toLong()
        val duration = getDuration()
        var progress: Long = 0
        if (duration <= 0) {
            progress = 0
        } else {
            // With currentPosition 30000 and duration 120000 this gives 30000 * 100 / 120000 = 25.
            progress = (currentPosition * 100 / duration)
        }

        // Clamping keeps the value in 0..100 even if the position runs past the duration.
        progress = progress.coerceAtMost(100)
        progress = progress.coerceAtLeast(0)
        setProgressAndTime(
            progress,
            secProgress.toLong(),
            currentPosition,
            duration,
            forceChange
        )
    }

    /**
     * Fills the drag-time label from the bar's percentage, not from the player position; with no
     * label it returns early.
     */
    fun updateTouchTime() {
        val textView = mTouchTime
        if (textView == null) {
            return
        }

        val progress = progressBarOpen.progress
        val duration = getDuration()
        // At progress 25 and duration 120000, currentTime is 30000 and remainingTime is 90000.
        val currentTime = progress * duration / 100
        val remainingTime = duration - currentTime
        textView.text = CommonUtil.stringForTime(currentTime)

        mRemainingTime?.text = CommonUtil.stringForTime(remainingTime)
        // The 8dp margin is set again on every update.
        textView.setMargins(dpToPx(8))
    }

    /**
     * Raises or lowers music-stream volume by a tenth of its maximum, creating the volume dialog
     * the first time.
     */
    fun changeVolume(up: Boolean) {
        var volumeDialog = G2

        // G2 caches the dialog, so inflating and placing it happens only once.
        if (volumeDialog == null) {
            val localView = LayoutInflater.from(activityContext)
                .inflate(getVolumeLayoutId(), null)
            if (localView.findViewById<View>(getVolumeProgressId()) is ProgressBar) {

                J2 =
                    localView.findViewById<View>(getVolumeProgressId()) as ProgressBar
                volumeIcon = localView.findViewById<ImageView>(ResourceIds.volume)

                if (R2 != null) {
                    J2?.setProgressDrawable(R2)
                }
            }

            // The dialog is built even if the layout has no ProgressBar, in which case J2 stays as
            // it was.
            volumeDialog = Dialog(
                activityContext,
                StyleRes.video_style_dialog_progress
            )
            volumeDialog.setContentView(localView)
            val window: Window = volumeDialog.window!!

            // Not focusable, not touch-modal and not touchable, so touches and keys still reach
            // the player under it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val localLayoutParams: WindowManager.LayoutParams = window.attributes
            localLayoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // Sized to the player and placed at its on-screen position, so the dialog covers
            // exactly this view.
            localLayoutParams.width = width
            localLayoutParams.height = height

            val location = IntArray(2)
            getLocationOnScreen(location)
            localLayoutParams.x = location[0]
            localLayoutParams.y = location[1]

            window.attributes = localLayoutParams
            G2 = volumeDialog
        }

        // Showing happens before the null checks, so the dialog can appear even when the volume
        // cannot be changed.
        if (!volumeDialog.isShowing) {
            volumeDialog.show()
        }

        // With no progress bar or no AudioManager from b1, the volume stays unchanged.
        if (J2 == null || b1?.f() == null) {
            return
        }

        val audio = b1!!.f()
        val streamMaxVolume = audio!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val streamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // The step is streamMaxVolume / 10 in integer division: with a maximum of 15, 7 goes up to
        // 8 and down to 6, and results are held within 0..max.
        val newVolume = if (up) {
            (streamVolume + streamMaxVolume / 10).coerceAtMost(streamMaxVolume)
        } else {
            (streamVolume - streamMaxVolume / 10).coerceAtLeast(0)
        }
        // Example: a volume of 8 out of 15 gives 8 * 100 / 15 = 53.
        val index = newVolume * 100 / streamMaxVolume

        Logger.d("video debug volume[$newVolume], max[$streamMaxVolume], progress[$index]")

        val manager = b1?.f()
        manager!!.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0)
        // The mute icon shows only when the percentage reaches 0.
        volumeIcon?.background = getDrawableOrNull(if (index == 0) DrawableIds.ic_player_mute else DrawableIds.ic_player_volume)
        J2?.progress = index
    }

    /**
     * When ExtensionRunner allows gestures, this decides the gesture kind itself; otherwise the
     * base class decides.
     */
    override fun f1(absDeltaX: Float, absDeltaY: Float) {
        if (ExtensionRunner.isGestureEnabled()) {
            // Nothing is decided until one of the deltas passes p1.
            if (absDeltaX > p1 || absDeltaY > p1) {
                p0()
                // The horizontal branch compares screen width with v1: a difference beyond r1 sets
                // C1 and stores the current position in n1; otherwise D1 is set.
                if (absDeltaX >= p1) {
                    var screenWidth = CommonUtil.getScreenWidth(context)
                    var curWidth = v1

                    if (Math.abs(screenWidth - curWidth) > r1) {
                        C1 = true
                        n1 = this.currentPositionWhenPlaying
                    } else {
                        D1 = true
                    }
                } else {
                    // The vertical branch compares screen height with w1 in the same way.
                    val screenHeight = CommonUtil.getScreenHeight(context)
                    val curHeight = w1
                    var curWidthSlide = Math.abs(screenHeight - curHeight) > r1

                    // F1 is consumed here: it turns into E1 once and is then cleared.
                    if (F1) {
                        E1 = true
                        F1 = false
                    }
                    D1 = !curWidthSlide
                }
            }
        } else {
            super.f1(absDeltaX, absDeltaY)
        }
    }

    /**
     * With gestures off, the base handling is skipped completely.
     */
    override fun e1(absDeltaX: Float, absDeltaY: Float, origiX: Float) {
        if (ExtensionRunner.isGestureEnabled()) {
            super.e1(absDeltaX, absDeltaY, origiX)
        }
    }

    override fun q(what: Int, extra: Int) {
        super.q(what, extra)

        if (M1) {
            H0()
        }
    }

    override fun g1() {
        A0()
        B0()
        z0()
    }

    override fun A0() {

    }

    /**
     * Set by y0 when the user pauses and cleared when they resume there.
     */
    private var pauseManually = false

    var message: Message? = null
    var showId: String = ""

    var mCoverImage: MessageImageView? = null
    var mCoverImageContainer: View? = null
    var close: View? = null
    var mTitleSmallTextView: TextView? = null

    var mNextEpisode: View? = null
    var mSkipIntro: View? = null

    var mFastForward: ImageView? = null  //快进
    var mFastForwardJob: CountDownTimer2? = null //快进
    var mRewind: ImageView? = null    //快退
    var mRewindJob: CountDownTimer2? = null  //快退
    var mRemainingTime: TextView? = null
    var mBandwidth: TextView? = null
    var detailContainer: View? = null
    var videoDetail: TextView? = null

    var encodeDetail: TextView? = null
    var bandwidthDetail: TextView? = null
    private var volumeIcon: ImageView? = null
    var info: View? = null
    var mBottomLayoutLock: ImageView? = null

    var mEpisodes: ImageView? = null
    var mEpisodesDialog: VideoEpisodesDialog? = null

    var mNext: ImageView? = null
    var mQuality: ImageView? = null
    var mQualityDialog: VideoQualityDialog? = null

    var mSubTitles: List<EpisodeSubtitleData>? = null
    var mSubtitleContainer: View? = null
    var mSubtitleView : TextView? = null
    var mSubtitleView2 : TextView? = null
    var mSubtitleView3 : TextView? = null
    var mSubtitleView4 : TextView? = null
    var mTracks: ImageView? = null  //音轨&字幕
    var mTracksDialog: TrackSelectionDialog? = null

    var mTouchTimeLayout: View? = null
    var mTouchTime: TextView? = null
    /**
     * -2 means no drag value is pending; onStartTrackingTouch sets it and onStopTrackingTouch
     * applies it only when it is 0 or more.
     */
    var mTouchProgress: Int = -2

    /**
     * 进度条拖动的监听
     */
    var mSeekBarDelegate: SeekBarDelegate? = null

    var networkContainer: View? = null
    var networkBack: View? = null
    var networkReload: View? = null

    var unlockContainer: View? = null
    var unlockIcon: ImageView? = null
    var unlockText: TextView? = null
    var unlockToggle: View? = null
    var needDoubleConfirm: Boolean = false

    var log : TextView? = null

    /**
     * Never set in this class; it must be assigned before prepareSwitch or restorePlayback runs.
     */
    lateinit var activity: BaseActivity

    lateinit var initHelper: PlayerUiHelper

    lateinit var stateHelper: WmVideoStateHelper
    lateinit var qualityHelper: WmVideoQualityHelper
    lateinit var networkHelper: PlayerErrorHelper
    lateinit var subtitleAudioTrackHelper: TrackSelectionHelper

    lateinit var changeUiHelper: VideoUiStateHelper
    lateinit var timerTaskHelper: ControlsAutoHideHelper
    lateinit var multiEpisodesHelper: EpisodeSwitchHelper
    lateinit var clickHelper: PlayerClickBinder
    lateinit var forwardRewindHelper: SeekGestureHelper

    /**
     * The time labels are updated before the delegate sees the change.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        super.onProgressChanged(seekBar, progress, fromUser)
        updateTouchTime()
        mSeekBarDelegate?.onProgressChanged(seekBar, progress, fromUser)

        // While T0 is set, a user drag value is kept so it can be written back when the touch
        // ends.
        if (fromUser && T0) {
            mTouchProgress = progress
        }
    }

    /**
     * The delegate runs before super, and the pending value is cleared after both.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        updateTouchTime()
        mSeekBarDelegate?.onStartTrackingTouch(seekBar)
        super.onStartTrackingTouch(seekBar)
        mTouchProgress = -2
    }

    /**
     * The kept drag value goes back onto the bar before the delegate and super read it, so the
     * seek uses the user's position.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (mTouchProgress >= 0) {
            seekBar.progress = mTouchProgress
        }

        mSeekBarDelegate?.onStopTrackingTouch(seekBar)
        super.onStopTrackingTouch(seekBar)
    }

    /**
     * S0(0, true) refreshes the bar and time right after the seek; any exception is logged and
     * ignored.
     */
    open fun seekToPosition(position: Long) {
        try {
            getGSYVideoManager().seekTo(position)
            S0(0, true)
        } catch (e: Throwable) {
            Logger.d("video debug exception $e")
        }
    }

    /**
     * Seeks to a position held within the duration and updates the bar and remaining time
     * directly, without going through setProgressAndTime.
     */
    fun seekToClamped(position: Long) {
        try {
            // Example: -500 becomes 0, and 130000 with a duration of 120000 becomes 120000.
            val it = position.coerceAtLeast(0L).coerceAtMost(duration)
            getGSYVideoManager().seekTo(it)

            // A zero duration throws here; the catch logs it after the seek has already been sent.
            progressBarOpen.progress = (100 * it / duration).toInt()
            mRemainingTime?.text = CommonUtil.stringForTime(duration - it)
        } catch (e: Throwable) {
            Logger.d("video debug exception $e")
        }
    }

    /**
     * Runs the base update first, then adds overlay, subtitle and remaining-time handling.
     */
    override fun setProgressAndTime(
        progress: Long,
        secProgress: Long,
        currentTime: Long,
        totalTime: Long,
        forceChange: Boolean
    ) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime, forceChange)

        // At position 0 or less, only the base update applies.
        if (currentTime > 0L) {
            // 总时长小于当前进度时视为异常，进度条到头则回到开头
            if (totalTime < currentTime) {
                initHelper.logDebug("error: totalTime[$totalTime] < currentTime[$currentTime] reset to 0")
                // A total time below the current time counts as bad data; a restart from 0 happens
                // only when the bar already reads 100.
                if (W1.progress == 100) {
                    seekToClamped(0L)
                }
            } else {
                // Overlay buttons and subtitle visibility are refreshed on every progress tick.
                initHelper.updateOverlayButtons()
                W1.progress = progress.toInt()
                mRemainingTime?.text = CommonUtil.stringForTime(totalTime - currentTime)
                initHelper.setSubtitleVisible(subtitleAudioTrackHelper.subtitleEnabled)
            }
        }
    }

    /**
     * While P1 is set, the base text and progress update is skipped.
     */
    override fun setTextAndProgress(secProgress: Int) {
        if (P1) {
            return
        }

        super.setTextAndProgress(secProgress)
    }

    /**
     * Null views are ignored here so callers can pass views that may be missing from the layout.
     */
    override fun setViewShowState(view: View?, visibility: Int) {
        if (view == null) {
            return
        }

        super.setViewShowState(view, visibility)
    }

    /**
     * Taps that toggle the UI go to VideoUiStateHelper.onUiToggleClick instead of the base toggle.
     */
    override fun J0(event: MotionEvent) {
        changeUiHelper.onUiToggleClick(event)
    }

    /**
     * The helpers are created only after super.S has built the views.
     */
    override fun S(context: Context) {
        super.S(context)
        initHelpers()
    }

    /**
     * On completion, the next episode comes first, then continued playback, and only if both
     * return false does the base completion run and the quality player get released.
     */
    override fun t() {
        Logger.d("video debug onAutoCompletion")

        if (playNext()) return
        if (tryContinuePlayback()) return

        super.t()
        qualityHelper.releasePlayer()
    }

    /**
     * The order matters: the manager is released, progress is saved for the current showId and
     * episode, base completion and release run, then the seek and state jobs are cancelled.
     */
    override fun f0() {
        ExoVideoManager.release()
        Logger.d("video debug release url:$e1")

        // With message null this reads the extension on a null receiver; what it then returns is
        // up to episodeShowId.
        val showId = this.message.episodeShowId
        EpisodeRepo.saveProgress(showId, multiEpisodesHelper.currentEpisode())

        // 跳过自身的完成处理，直接走基类
        super.y()
        super.f0()

        mFastForwardJob?.cancel()
        mRewindJob?.cancel()

        stateHelper.cancelStateJob()
    }

    /**
     * Base cue handling runs first, then the cues are drawn into the subtitle views by
     * PlayerUiHelper.
     */
    override fun onCues(cueGroup: List<Cue>) {
        super.onCues(cueGroup)
        initHelper.updateSubtitleText(cueGroup)
    }

    /**
     * Track choices are restored after the base prepare, because the tracks only exist once the
     * player is prepared.
     */
    override fun onPrepared() {
        super.onPrepared()

        val episodeSubtitle:String
        val episodeAudio:String

        // Multi-episode playback uses the choices saved per show in EpisodeRepo, while a single
        // video uses the values in its episode data.
        if (multiEpisodesHelper.isMultiEpisodes()) {
            val showId = message.episodeShowId
            episodeSubtitle = EpisodeRepo.loadSubtitle(showId) ?: ""
            episodeAudio = EpisodeRepo.loadFormatId(showId) ?: ""
        } else {
            episodeSubtitle = initHelper.fetchEpisodeData()?.subtitleFormatLabel ?: ""
            episodeAudio = initHelper.fetchEpisodeData()?.audioFormatId ?: ""
        }

        // An empty string, including a missing saved value, leaves the default track selected.
        if (episodeSubtitle.isNotEmpty()) {
            subtitleAudioTrackHelper.selectSubtitleTrack(episodeSubtitle)
        }

        if (episodeAudio.isNotEmpty()) {
            subtitleAudioTrackHelper.selectAudioTrack(episodeAudio)
        }

        // With no message or no curProgress, the bar starts at 0.
        val progress = message?.let { episodeData(it)?.curProgress }
        W1.progress = progress ?: 0
        // The bar is enabled only when isSeekEnabled() would return true.
        W1.isEnabled = Z0
    }

    /**
     * An open quality or episodes dialog takes the first touch: the dialog closes and the touch
     * goes no further.
     */
    override fun onTouch(v: View, event: MotionEvent):Boolean {
        if (mQualityDialog != null && mQualityDialog!!.isShowing) {
            mQualityDialog!!.dismiss()
            return true
        }

        if (mEpisodesDialog != null && mEpisodesDialog!!.isShowing) {
            mEpisodesDialog!!.dismiss()
            return true
        }

        // Any release or cancel stops a running hold-to-seek before the touch is routed.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_BUTTON_RELEASE) {
            forwardRewindHelper.resetSeek()
        }

        // The forward and rewind buttons feed their own gesture detectors and always consume the
        // event.
        val id = v.id
        return if (id == ResourceIds.fast_forward) {
            forwardRewindHelper.getFastForwardDetector().onTouchEvent(event)
            true
        } else if (id == ResourceIds.rewind) {
            forwardRewindHelper.getRewindDetector().onTouchEvent(event)
            true
        } else if (id == ResourceIds.thumbImageContainer) {
            // 当触摸图片区域时，将事件交给 j2 处理
            j2.onTouchEvent(event)
            true
        } else {
            super.onTouch(v, event)
        }
    }

    /**
     * Returns false at once when auto-next is disabled; otherwise EpisodeSwitchHelper decides.
     */
    fun tryContinuePlayback(): Boolean {
        if (multiEpisodesHelper.isAutoNextDisabled()) {
            return false
        }

        return multiEpisodesHelper.tryContinuePlayback()
    }

    /**
     * Returns true only when it actually starts the next episode, which stops t() from finishing
     * playback.
     */
    fun playNext(): Boolean {
        if (multiEpisodesHelper.isAutoNextDisabled()) {
            return false
        }

        if (!multiEpisodesHelper.hasNext()) {
            return false
        }

        Logger.d("video debug playNext")
        multiEpisodesHelper.playNext()
        return true
    }

    /**
     * Start-button handling; with an empty f1 a tap does nothing.
     */
    override fun y0() {
        if (TextUtils.isEmpty(f1)) {
            return
        }

        // States 0 and 7 start playback through Y0 when G0() is true and through k0() otherwise.
        if (w == 0 || w == 7) {
            if (G0()) {
                this.Y0()
            } else {
                k0()
            }
        } else if (w == 2) {
            try {
                b()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Set after b() runs, so that this pause itself is not blocked by the flag.
            pauseManually = true
            setStateAndUi(5)
        } else if (w == 5) {
            pauseManually = false
            if (!T0 && !Y0) {
                j0()
            }
            try {
                getGSYVideoManager().start()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            setStateAndUi(2)
        } else if (w == 6) {
            k0()
        }
    }

    /**
     * When another episode follows, b1?.a() runs and the base completion and the quality player
     * release are skipped.
     */
    override fun y() {
        e0()
        Logger.d("video debug onCompletion")

        if (multiEpisodesHelper.hasNext()) {
            b1?.a()
            return
        }

        super.y()
        qualityHelper.releasePlayer()
    }

    /**
     * Plays one video, not part of an episode list; returns false for a null message, missing
     * episode data or an empty URL.
     */
    fun playVideo(episode: Message?): Boolean {
        // message is set before the data check, so it stays replaced even when the method then
        // returns false.
        message = episode ?: return false
        // Single mode is set first, so onPrepared reads tracks from the episode data and not from
        // the per-show store.
        multiEpisodesHelper.setMultiEpisodes(false)
        qualityHelper.resetQuality()
        stateHelper.startStateJob()

        // 检查参数是否有效
        val data = episodeData(episode) ?: return false
        // A missing showId becomes an empty string and is passed to prepareWithSubtitles as is.
        showId = data.showId ?: ""
        // The saved position is set as the start seek before h0 starts loading.
        setSeekOnStart(data.curPosition ?: 0L)
        mNext?.let { setVisibleIf(it, false) }

        //获取uri
        val url = EpisodeRepo.buildVideoUrl(episode, 1, data.curQuality ?: "")
        // Episode number 1 is always used for a single video, for both the stream and the subtitle
        // URLs.
        if (url.isEmpty()) return false

        val video = WmEpisodeData(
            episodeData(episode)?.title,
            url,
            EpisodeRepo.buildSubtitleUrls(episode, 1)
        )

        //subtitle
        initHelper.applySubTitles(video.subtitles)
        // The next and episodes buttons stay hidden in single mode.
        mEpisodes?.let { setVisibleIf(it, false) }

        //播放视频资源
        val result = h0(video.url, false, null, video.title, true)
        //显示影片
        if (!TextUtils.isEmpty(video.title)) {
            // The info view shows only when c2 exists and the title is not empty.
            c2?.let {
                it.text = video.title
                info?.let { infoView -> setVisibleIf(infoView, true) }
            }
        }

        return result
    }

    /**
     * Plays the episode at index from its show's list; returns false for a null message, missing
     * data or an empty URL.
     */
    fun playEpisode(episode: Message?, index: Int):Boolean {
        if (episode == null) {
            return false
        }

        //获取剧集
        val data = episodeData(episode) ?: return false

        // The current index and the episode list must be set before hasNext() and currentEpisode()
        // are read below.
        message = episode
        multiEpisodesHelper.setCurrentEpisode(index)
        // Both the list lookup and showId come from episodeShowId, not from data.showId as in
        // playVideo.
        multiEpisodesHelper.setEpisodes(EpisodeRepo.getEpisodes(episode.episodeShowId))

        showId = episode.episodeShowId
        // Quality and the state job are reset on each episode switch, as in playVideo.
        setSeekOnStart(data.curPosition ?: 0L)

        qualityHelper.resetQuality()
        stateHelper.startStateJob()
        mEpisodesDialog?.setDetail(data.detail)
        // Set before the next icon (hasNext() reads it) and before h0 so that onPrepared picks the per-show saved tracks.
        multiEpisodesHelper.setMultiEpisodes(true)
        // The next icon shows as disabled on the last episode, but the button stays visible.
        mNext?.let { loadImageRes(it, if (multiEpisodesHelper.hasNext()) DrawableIds.ic_player_next else DrawableIds.ic_player_next_disable) }
        mNext?.let { setVisibleIf(it, true) }

        //获取uri
        val url = EpisodeRepo.buildVideoUrl(
            episode,
            multiEpisodesHelper.currentEpisode(),
            data.curQuality ?: ""
        )
        // The stream URL uses currentEpisode() while the subtitles use index directly.
        if (url.isEmpty()) return false

        val video = WmEpisodeData(
            episodeData(episode)?.title,
            url,
            EpisodeRepo.buildSubtitleUrls(episode, index)
        )

        //subtitle
        initHelper.applySubTitles(video.subtitles)
        mEpisodes?.let { setVisibleIf(it, true) }

        //播放视频资源
        val result = h0(video.url, false, null, video.title, true)

        //显示影片
        val title = data.title
        // With no title, the title view and info view keep what they showed before.
        if (title.isNullOrEmpty()) {
            return result
        }

        // The title text is read from episodeData again, not from data.
        c2?.let { it.text = episodeData(episode)?.title }
        info?.let { setVisibleIf(it, true) }

        return result
    }
}
