/*
 * Wraps an ExoPlayer instance behind the PlayerBase callbacks, keeping a local mirror of its state
 * (playWhenReady, playback state, video size, surface) and turning ExoPlayer events into
 * notifyInfo, notifyPrepared and notifyCompletion calls plus LiveEventBus posts. Subclasses supply
 * createPlayer(), which prepareAsync calls only while no player exists. prepareMedia builds
 * displayMediaSource through the CacheManager from the flags current at that moment, so isDrm,
 * isCached, isLooping, cacheFile and cacheKey must be set before it runs. Most control methods do
 * nothing while displayPlayer is null. release() tears the player down and resets the per-playback
 * state, so the next playback reports prepared again.
 */
package app.player

import android.content.Context
import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.LoadControl
import com.jeremyliao.liveeventbus.LiveEventBus
import logging.Logger
import media.PlayerBase
import coroutines.CoroutineErrors
import java.io.File
import java.io.IOException
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData

/**
 * 播放器抽象类
 */
abstract class AbstractVideoPlayer(context: Context) : PlayerBase(), Player.Listener, AnalyticsListener {
    /**
     * Assigned in init from context.applicationContext, not the context passed to the constructor.
     */
    val context: Context // 上下文

    // 播放器相关
    protected var mTrackSelector: TrackSelector? = null
    val trackSelector: TrackSelector? get() = mTrackSelector

    var mediaDataSourceFactory: LoadControl? = null

    /**
     * Holds uri.toString() written by prepareMedia and is cleared to null by release().
     */
    var headers: String? = null // 视频地址

    protected var mSurface: Surface? = null // 视图
    /**
     * Last playWhenReady seen by onPlayerStateChanged, compared against each callback to skip
     * repeats.
     */
    protected var mPlayWhenReady: Boolean = false // 是否准备就绪
    /**
     * Set when the player enters BUFFERING and cleared once READY or ENDED has reported the end of
     * buffering.
     */
    protected var mIsPreparing: Boolean = false // 是否缓冲
    open var isLooping: Boolean = false // 是否循环播放
    var isDrm: Boolean = false // 是否使用 DRM 功能
    var isCached: Boolean = false // 是否使用缓存
    var cacheFile: File? = null // 缓存文件
    var cacheKey: String? = null // 缓存键

    var audioSessionId: Int = 0

    /**
     * Last playback state seen by onPlayerStateChanged; starts as STATE_IDLE from init.
     */
    var playerState: Int = 0 // 播放状态
    protected var mVideoWidth: Int = 0 // 视频宽度
    protected var mVideoHeight: Int = 0 // 视频高度

    var mediaPlaybackParameters: PlaybackParameters? = null // 播放器参数 播放速度和音调

    var displayPlayer: ExoPlayer? = null // 播放器

    var displayMediaSource: MediaSource? = null // 多媒体源

    protected var renderersFactory: DefaultRenderersFactory? = null // 渲染工厂
    var videoReferer: String = ""
    var displayTitle: String = ""
    @JvmField
    var headerMap: MutableMap<String, String> = HashMap()
    /**
     * Stays true until the first READY state, and release() sets it back to true.
     */
    protected var isFirstFrameTrack: Boolean = true
    protected var mCacheManager: CacheManager? = null

    init {
        this.context = context.applicationContext
        this.playerState = Player.STATE_IDLE // 默认是STATE_IDLE
        // The CacheManager receives this headerMap instance; prepareWithHeaders refills that same
        // map in place rather than replacing it.
        this.mCacheManager = CacheManager.newInstance(context, headerMap)
    }

    /**
     * 初始化播放内核
     */
    protected abstract fun createPlayer()

    /**
     * A second call while a player exists does not recreate it and is reported through
     * CoroutineErrors instead.
     */
    override fun prepareAsync() {
        if (displayPlayer == null) {
            createPlayer()
        } else {
            CoroutineErrors.report("can't prepare a prepared player")
        }
    }

    open fun seekTo(positionMs: Long) {
        displayPlayer?.seekTo(positionMs)
    }

    open fun setAudioStreamType(streamType: Int) {}

    /**
     * The cache and loop flags are read at call time, so changing them later does not alter the
     * source already built here.
     */
    open fun prepareMedia(context2: Context, uri: Uri) {
        this.headers = uri.toString()
        this.displayMediaSource = mCacheManager!!.buildMediaSource(
            this.headers, this.isDrm, this.isCached, this.isLooping, this.cacheFile, this.cacheKey
        )
    }

    open fun prepareWithHeaders(context: Context, uri: Uri, headers: Map<String, String>?) {
        // A null or empty map leaves the previous headers in place; a non-empty one replaces all
        // of them.
        if (headers != null && headers.isNotEmpty()) {
            this.headerMap.clear()
            this.headerMap.putAll(headers)
        }
        this.prepareMedia(context, uri)
    }

    open fun setSurface(surface: Surface?) {
        // The surface is stored even when no player exists yet.
        this.mSurface = surface
        if (this.displayPlayer != null) {
            // With a player present, a non-valid surface is not kept in mSurface, while
            // setVideoSurface still receives the argument as given.
            if (surface != null && !surface.isValid) {
                this.mSurface = null
            }
            this.displayPlayer!!.setVideoSurface(surface)
        }
    }

    /**
     * 获取播放状态
     *
     * @return 播放状态
     */
    open val isPlaying: Boolean
        get() {
            if (this.displayPlayer == null) {
                return false
            }
            val state = this.displayPlayer!!.playbackState
            // Playing means BUFFERING or READY with playWhenReady set; IDLE, ENDED and a missing
            // player all give false.
            return when (state) {
                Player.STATE_IDLE -> false
                Player.STATE_BUFFERING, Player.STATE_READY -> this.displayPlayer!!.playWhenReady

                else -> false
            }
        }

    open fun getCurrentPosition(): Long {
        // Returns 0 when no player exists, so callers cannot tell an empty player from position
        // zero.
        return if (this.displayPlayer != null) displayPlayer!!.currentPosition else 0
    }

    // 当前播放者(core)的播放总时值
    open val duration: Long
        get() = if (this.displayPlayer != null) displayPlayer!!.duration else 0

    fun getCurrentIndex(): Int {
        return if (this.displayPlayer == null) 0 else displayPlayer!!.currentMediaItemIndex
    }

    open fun play() {
        if (this.displayPlayer == null) {
            return
        }
        // 设置为就绪
        this.displayPlayer!!.playWhenReady = true
    }

    open fun pause() {
        if (this.displayPlayer == null) {
            return
        }
        this.displayPlayer!!.playWhenReady = false
    }

    protected open fun stopPlayer() {
        if (this.displayPlayer == null) {
            return
        }
        this.displayPlayer!!.stop()
    }

    protected open fun releaseIfPrepared() {
        if (this.displayPlayer != null) {
            release()
        }
    }

    open fun release() {
        if (this.displayPlayer != null) {
            // The listener is removed before the player is released, and the reference is then
            // nulled so prepareAsync can create a new one.
            this.displayPlayer!!.stop()
            this.displayPlayer!!.removeListener(this)
            this.displayPlayer!!.release()
            this.displayPlayer = null
        }
        // Resetting this makes the first READY of the next playback call notifyPrepared again.
        this.isFirstFrameTrack = true
        if (mCacheManager != null) {
            // The cache manager is released but the field keeps the instance, so a later
            // prepareMedia still uses it.
            mCacheManager!!.release()
        }
        this.mSurface = null
        this.headers = null
        this.mVideoWidth = 0
        this.mVideoHeight = 0
    }

    fun setPlaybackSpeed(playbackSpeed: Float, pitch: Float) {
        val parameters = PlaybackParameters(playbackSpeed, pitch)
        // The parameters are stored even without a player; only the call on the player is skipped
        // then.
        this.mediaPlaybackParameters = parameters
        this.displayPlayer?.setPlaybackParameters(parameters)
    }

    open fun setVolume(left: Float, right: Float) {
        if (this.displayPlayer != null) {
            // The player has a single volume, so the two channels are averaged: left 1.0 and right
            // 0.0 give 0.5.
            this.displayPlayer!!.setVolume((left + right) / 2)
        }
    }

    override fun getVideoHeight(): Int {
        return this.mVideoHeight
    }

    /**
     * 播放器的视图宽度
     *
     * @return 播放器的视图宽度
     */
    override fun getVideoWidth(): Int {
        return this.mVideoWidth
    }

    open val videoRendererCount: Int
        /**
         * 视频渲染器数量
         *
         * @return 视频渲染器数量
         */
        get() = 1

    open val rendererCount: Int
        /**
         * 渲染器数量
         *
         * @return 渲染器数量
         */
        get() = 1

    /**
     * 视频尺寸变化
     *
     * @param eventTime
     * @param videoSize
     */
    override fun onVideoSizeChanged(eventTime: EventTime, videoSize: VideoSize) {
        // 视频尺寸变化
        val width = videoSize.width * videoSize.pixelWidthHeightRatio
        // The width is scaled by pixelWidthHeightRatio while the height is not: 720 wide at ratio
        // 1.333 gives 959.76, which toInt truncates to 959.
        val height = videoSize.height
        this.mVideoWidth = width.toInt()
        this.mVideoHeight = height
        this.notifyVideoSizeChanged(width.toInt(), height, 1, 1)
        // The same corrected size is posted as a Pair with zero delay for listeners outside the
        // player.
        LiveEventBus
            .get("event_player_frame_size_changed", Pair::class.java)
            .postDelay(Pair<Any?, Any?>(width.toInt(), height), 0)
        // 旋转角度
        if (videoSize.unappliedRotationDegrees > 0) {
            // Rotation is reported as info code 10001 only when it is positive.
            this.notifyInfo(10001, videoSize.unappliedRotationDegrees)
        }
    }

    /**
     * 第一帧渲染
     *
     * @param eventTime
     * @param output
     * @param renderTimeMs
     */
    override fun onRenderedFirstFrame(eventTime: EventTime, output: Any, renderTimeMs: Long) {
    }

    /**
     * 视频状态改变
     *
     * @param eventTime        事件
     * @param playWhenReady    状态
     * @param playbackState
     */
    override fun onPlayWhenReadyChanged(
        eventTime: EventTime, playWhenReady: Boolean, playbackState: Int
    ) {

    }

    /**
     * 播放器状态回调此处 状态改变
     * @param playWhenReady 是否就绪
     * @param playbackState 播放状态
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Notifications fire only when playWhenReady or the state differs from the stored values;
        // the stored values are updated below either way.
        if (this.mPlayWhenReady != playWhenReady || this.playerState != playbackState) {
            // The current media item index is sent as the extra value of the info codes, or 0
            // without a player.
            val windowIndex = if (this.displayPlayer != null) this.displayPlayer!!.currentMediaItemIndex else 0
            // 事件调用 - 缓冲完成 - 开始播放
            if (this.mIsPreparing) {
                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                    // 702 is sent once per buffering period, whether buffering ends in READY or
                    // ENDED.
                    this.notifyInfo(702, windowIndex)
                    // 单次调用
                    this.mIsPreparing = false
                }
            }
            // 事件调用第一帧
            if (this.isFirstFrameTrack && playbackState == Player.STATE_READY) {
                // isFirstFrameTrack starts true and release() sets it true again, so this fires on
                // the first READY of each playback only.
                this.notifyPrepared()
                this.isFirstFrameTrack = false // 第一帧
            }
            // 状态改变
            when (playbackState) {
                // 状态：缓冲状态
                Player.STATE_BUFFERING -> {
                    // 701 marks the start of buffering, and the flag set next lets the following
                    // READY or ENDED send 702.
                    this.notifyInfo(701, windowIndex)
                    // 是否缓冲
                    this.mIsPreparing = true
                }
                // 播放状态：结束状态
                Player.STATE_ENDED -> notifyCompletion()
            }
        }
        // Updated after the checks above so the comparison uses the values from the previous
        // callback.
        this.mPlayWhenReady = playWhenReady
        this.playerState = playbackState
    }

    override fun onPlaybackStateChanged(state: Int) {
        // The stored playWhenReady is passed back unchanged, so here only a state change can get
        // past the repeat check; onPlayWhenReadyChanged does not update mPlayWhenReady.
        onPlayerStateChanged(mPlayWhenReady, state)
    }

    override fun onPlaybackParametersChanged(
        eventTime: EventTime, playbackParameters: PlaybackParameters
    ) {
    }

    override fun onAudioDisabled(
        eventTime: EventTime, decoderCounters: DecoderCounters
    ) {
        // The session id is cleared when the audio renderer is disabled.
        this.audioSessionId = 0
    }

    /**
     * 音频中断
     *
     * @param eventTime
     * @param bufferSize
     * @param bufferSizeMs
     * @param elapsedSinceLastFeedMs
     */
    override fun onAudioUnderrun(
        eventTime: EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long,
    ) {
    }

    override fun onBandwidthEstimate(
        eventTime: EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long,
    ) {
    }

    override fun onCues(cues: List<Cue>) {
    }

    override fun onDrmKeysLoaded(eventTime: EventTime) {
    }

    override fun onDrmKeysRemoved(eventTime: EventTime) {
    }

    override fun onDrmKeysRestored(eventTime: EventTime) {
    }

    override fun onDrmSessionManagerError(
        eventTime: EventTime, error: Exception
    ) {
    }

    /**
     * 丢帧
     *
     * @param eventTime
     * @param droppedFrames
     * @param elapsedMs
     */
    override fun onDroppedVideoFrames(
        eventTime: EventTime, droppedFrames: Int, elapsedMs: Long
    ) {
    }

    override fun onIsLoadingChanged(eventTime: EventTime, isLoading: Boolean) {
    }

    override fun onLoadError(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        // The default handling runs first, then the error is logged and its message posted.
        super<AnalyticsListener>.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled)

        // Video:LiveEventBus 载入异常
        Logger.d("video debug error $error")
        // The message is posted with zero delay on the error channel for listeners outside the
        // player.
        LiveEventBus
            .get("event_player_error", String::class.java)
            .postDelay(error.message, 0)
    }


    /**
     * Metadata
     *
     * @param eventTime
     * @param metadata
     */
    override fun onMetadata(
        eventTime: EventTime, metadata: Metadata
    ) {
    }

    override fun onRepeatModeChanged(eventTime: EventTime, repeatMode: Int) {
    }

    override fun onShuffleModeChanged(eventTime: EventTime, shuffleModeEnabled: Boolean) {
    }

    override fun onSkipSilenceEnabledChanged(enabled: Boolean) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onTimelineChanged(eventTime: EventTime, reason: Int) {

    }

    override fun onPlaybackParametersChanged(parameters: PlaybackParameters) {
    }

    override fun onMetadata(metadata: Metadata) {
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    /**
     * Video:播放器位置变化
     *
     * @param oldPosition 老位置
     * @param newPosition 新位置
     * @param reason      原因
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int
    ) {
        // Every discontinuity is reported with eventCode and the reason; reason 1 is
        // Player.DISCONTINUITY_REASON_SEEK and also calls notifySeekComplete.
        this.notifyInfo(eventCode, reason)
        if (reason == 1) {
            this.notifySeekComplete()
        }
    }

    companion object {
        /**
         * A mutable companion field, so changing it affects the code reported by every player
         * instance.
         */
        @JvmField
        var eventCode: Int = 2702 // 位置变化时上报的事件码

        const val bufferSize: Int = 8
    }
}
