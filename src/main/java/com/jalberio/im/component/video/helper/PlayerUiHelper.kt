/*
 * Drives the on-screen controls of a WmSubtitleVideoPlayer from outside the player. It looks up
 * the player's views and writes them into the player's fields, then creates the episode, quality
 * and track dialogs once and routes their selections to the player's helper objects. It also keeps
 * the skip-intro and next-episode buttons, subtitles, lock icon and debug log in step with
 * playback. All state lives on the player and this class holds only that reference, so bindViews
 * must run before the other methods, which read the fields it fills. Playback progress is saved to
 * EpisodeRepo and read back from it, keyed by show id and, for some shows, by episode index.
 */
package com.jalberio.im.component.video.helper

import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.ui.CaptionStyleCompat as ShadowStyle
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.dpToPxFloat
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.getEpisodeData
import com.jalberio.im.component.utils.extension.episodeCount
import com.jalberio.im.component.utils.extension.complexType
import com.jalberio.im.component.utils.extension.showId
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setComplexImageIcon
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.component.video.WmSubtitleVideoPlayer
import com.jalberio.im.component.video.model.EpisodePostValueData
import com.jalberio.im.component.video.repo.EpisodeRepo
import app.video.track.TrackSelectionDialog
import app.video.track.VideoEpisodesDialog
import app.video.track.VideoQualityDialog
import logging.Logger
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import seekbar.SeekBarDelegate
import com.google.android.exoplayer2.text.Cue
import com.jalberio.im.component.video.model.EpisodeSubtitleData
import unnamed.LoginRepository
import kotlin.math.roundToLong

class PlayerUiHelper(private val player: WmSubtitleVideoPlayer) {

    // ---- View binding ----

    fun bindViews() {
        with(player) {
            // The root view's context must be a BaseActivity, otherwise this cast throws a
            // ClassCastException.
            activity = (rootView.context as BaseActivity)
            detailContainer = findViewById(ResourceIds.detail_container)
            videoDetail = findViewById(ResourceIds.video_detail)
            encodeDetail = findViewById(ResourceIds.encode_detail)
            bandwidthDetail = findViewById(ResourceIds.bandwidth_detail)
            info = findViewById(ResourceIds.info)
            close = findViewById(ResourceIds.close)
            mCoverImage = findViewById(ResourceIds.thumbImage)
            mTitleSmallTextView = findViewById(ResourceIds.title_small)
            mCoverImageContainer = findViewById(ResourceIds.thumbImageContainer)
            // Controls always start unlocked when the views are bound.
            setIsLockScreen(false)

            mFastForward = findViewById(ResourceIds.fast_forward)
            // Round controls share a 40dp corner radius; the reload button below uses 24dp.
            mFastForward?.setRoundCornerOutline(40.dpToPx())
            startButtonOpen.setRoundCornerOutline(40.dpToPx())
            findViewById<View>(ResourceIds.progress_container)?.setRoundCornerOutline(40.dpToPx())
            mRewind = findViewById(ResourceIds.rewind)
            mRewind?.setRoundCornerOutline(40.dpToPx())
            mBandwidth = findViewById(ResourceIds.bandwidth)
            mBottomLayoutLock = findViewById(ResourceIds.lock_screen_wm)
            mNext = findViewById(ResourceIds.next)
            mEpisodes = findViewById(ResourceIds.episodes)
            mQuality = findViewById(ResourceIds.quality)
            mTracks = findViewById(ResourceIds.tracks)
            mRemainingTime = findViewById(ResourceIds.remaining)

            // Unlock controls
            unlockContainer = findViewById(ResourceIds.unlock_container)
            unlockIcon = findViewById(ResourceIds.lock_icon)
            unlockText = findViewById(ResourceIds.lock_text)
            unlockToggle = findViewById(ResourceIds.lock)
            unlockToggle?.setRoundCornerOutline(40.dpToPx())

            // Inflated without a parent, so it is not attached to the player; SeekBarDelegate
            // receives it below.
            mTouchTimeLayout = LayoutInflater.from(context).inflate(LayoutRes2.video_seek_touch_layout, null)
            mTouchTime = mTouchTimeLayout?.findViewById(ResourceIds.touch_time)

            mNextEpisode = findViewById(ResourceIds.next_epi)
            mSkipIntro = findViewById(ResourceIds.skip_intro)

            ShadowStyle(Color.WHITE, 0, 0, 0, Color.BLACK, null)
            mSubtitleContainer = findViewById(ResourceIds.subtitle_container)
            mSubtitleView = findViewById<TextView>(ResourceIds.sub_title_view)?.apply {
                // The four subtitle views get the same text and visibility elsewhere in this class
                // and differ only in shadow direction: a 1dp blur offset 2dp toward each diagonal
                // (+x+y, -x+y, +x-y, -x-y).
                setShadowLayer(1.dpToPxFloat(), 2.dpToPxFloat(), 2.dpToPxFloat(), Color.BLACK)
            }
            mSubtitleView2 = findViewById<TextView>(ResourceIds.sub_title_view2)?.apply {
                setShadowLayer(1.dpToPxFloat(), -2.dpToPxFloat(), 2.dpToPxFloat(), Color.BLACK)
            }
            mSubtitleView3 = findViewById<TextView>(ResourceIds.sub_title_view3)?.apply {
                setShadowLayer(1.dpToPxFloat(), 2.dpToPxFloat(), -2.dpToPxFloat(), Color.BLACK)
            }
            mSubtitleView4 = findViewById<TextView>(ResourceIds.sub_title_view4)?.apply {
                setShadowLayer(1.dpToPxFloat(), -2.dpToPxFloat(), -2.dpToPxFloat(), Color.BLACK)
            }

            progressBarOpen.isEnabled = false

            // Relies on mTouchTimeLayout being set a few lines above; the non-null assertion
            // throws if that inflate step is moved after this line.
            mSeekBarDelegate = SeekBarDelegate(context, mTouchTimeLayout!!)

            // Network error overlay
            networkContainer = findViewById(ResourceIds.network_container)
            networkBack = findViewById(ResourceIds.network_back)
            networkReload = findViewById(ResourceIds.reload)
            networkReload?.setRoundCornerOutline(24.dpToPx())

            // Dialogs are created last, after every view field is assigned.
            initDialogs()
        }
    }

    /**
     * Each dialog is created only when its field is null, so calling this again keeps the existing
     * dialogs and their listeners.
     */
    fun initDialogs() {
        // Episodes dialog
        if (player.mEpisodesDialog == null) {
            player.mEpisodesDialog = VideoEpisodesDialog(player.context)
            player.mEpisodesDialog?.episodeSelectListener = { index ->
                selectEpisode(index)
            }
        }
        // Quality dialog
        if (player.mQualityDialog == null) {
            player.mQualityDialog = VideoQualityDialog(player.context)
            player.mQualityDialog?.qualitySelectListener = { quality ->
                selectQuality(quality)
            }
        }
        // Tracks dialog
        if (player.mTracksDialog == null) {
            player.mTracksDialog = TrackSelectionDialog(player.context)
            // Closing the tracks dialog shows the close button, then resumes playback and restarts
            // the controls timer 500 ms later.
            player.mTracksDialog?.dismissListener = {
                showCloseAndScheduleHide()
            }
            player.mTracksDialog?.subtitleSelectedListener = { id ->
                selectSubtitleTrack(id)
            }
            player.mTracksDialog?.audioSelectedListener = { id ->
                selectAudioTrack(id)
            }
        }
    }

    // ---- Overlay button visibility ----

    fun updateOverlayButtons(): Unit? {
        with(player) {
            val msg = message
            // With no intro or outro points at all, the matching button is hidden and the blocks
            // below are skipped by the null-safe let.
            if (msg.getEpisodeData()?.startPoints == null) {
                mSkipIntro?.setVisibleIf(false)
            }
            if (msg.getEpisodeData()?.endPoints == null) {
                mNextEpisode?.setVisibleIf(false)
            }

            // One position snapshot is checked against both ranges, so both buttons are decided
            // for the same moment.
            val mPlayPosition = currentPositionOpen
            msg.getEpisodeData()?.startPoints?.let { pair ->
                val start = pair.getOrNull(0)?.roundToLong() ?: 0L
                // Point values are rounded to whole numbers, and a missing entry becomes 0. For
                // example, [30.4, 89.6] gives the range 30..90, and [12.0, 12.0] hides the button
                // because start equals end.
                val end = pair.getOrNull(1)?.roundToLong() ?: 0L
                if (start == end) {
                    mSkipIntro?.setVisibleIf(false)
                } else {
                    // The range is inclusive. With 30..90, positions 30 and 90 both show skip
                    // intro, while 91 hides it at the check below.
                    if (mPlayPosition in start..end) {
                        // While the screen is locked the method returns at once, leaving both
                        // buttons as they were and skipping the outro block as well.
                        if (getIsLockScreen()) return Unit
                        mNextEpisode?.setVisibleIf(false)
                        // Only on the button's first appearance: if the bottom bar is hidden,
                        // hideControls is called, and the controls timer is restarted.
                        if (mSkipIntro?.isVisible() != true) {
                            if (!bottomContainer.isVisible()) {
                                changeUiHelper.hideControls()
                            }
                            resetControlsTimer()
                        }
                        mSkipIntro?.setVisibleIf(true)
                        // The listener is set again on every update and captures the current end
                        // value.
                        mSkipIntro?.setOnThrottledClickListener {
                            skipIntro(end)
                        }
                    }
                    if (mPlayPosition !in start..end) {
                        mSkipIntro?.setVisibleIf(false)
                    }
                }
            }

            // This block runs after the intro block, so when the position is inside both ranges
            // the next-episode button wins and skip intro is hidden at the line below.
            msg.getEpisodeData()?.endPoints?.let { pair ->
                val start = pair.getOrNull(0)?.roundToLong() ?: 0L
                val end = pair.getOrNull(1)?.roundToLong() ?: 0L
                if (start == end) {
                    mNextEpisode?.setVisibleIf(false)
                } else {
                    if (mPlayPosition in start..end) {
                        if (getIsLockScreen()) return Unit
                        if (mNextEpisode?.isVisible() != true) {
                            if (!bottomContainer.isVisible()) {
                                changeUiHelper.hideControls()
                            }
                            resetControlsTimer()
                        }
                        mNextEpisode?.setVisibleIf(true)
                        mSkipIntro?.setVisibleIf(false)
                        mNextEpisode?.setOnThrottledClickListener {
                            onNextEpisodeClick()
                        }
                    }
                    if (mPlayPosition !in start..end) {
                        mNextEpisode?.setVisibleIf(false)
                    }
                    // Even inside the outro range, the button stays hidden when there is no next
                    // episode.
                    if (!multiEpisodesHelper.hasNextEpisode()) {
                        mNextEpisode?.setVisibleIf(false)
                    }
                }
            }
        }
        // Always returns Unit, including on the locked early return; the nullable type is never
        // used for null here.
        return Unit
    }

    // ---- Quality icon ----

    fun setQualityIcon(quality: String): Unit? {
        // Labels are matched by case-insensitive prefix in this order. "fhd 1080" matches FHD, and
        // an unrecognised label such as "4K" falls back to the SD icon.
        val res = when {
            quality.startsWith("SD", ignoreCase = true) -> DrawableIds.ic_player_sd_360p
            quality.startsWith("FSD", ignoreCase = true) -> DrawableIds.ic_player_fsd_480p
            quality.startsWith("HD", ignoreCase = true) -> DrawableIds.ic_player_hd_720p
            quality.startsWith("FHD", ignoreCase = true) -> DrawableIds.ic_player_fhd_1080p
            quality.startsWith("QHD", ignoreCase = true) -> DrawableIds.ic_player_qhd_2k
            quality.startsWith("UHD", ignoreCase = true) -> DrawableIds.ic_player_uhd_4k
            else -> DrawableIds.ic_player_sd_360p
        }
        // Returns null when the quality view was not bound.
        return player.mQuality?.setImageResource(res)
    }

    /**
     * Forward seeking by tap or hold is blocked while the player does not allow seeking.
     */
    fun isForwardSeekBlocked(): Boolean = !player.isSeekEnabled()

    // ---- Lock UI update ----

    /**
     * 更新解锁按钮显示状态
     */
    fun updateUnlockButton() {
        // needDoubleConfirm true shows the unlock drawable together with the text; false shows the
        // lock drawable and hides the text.
        player.unlockIcon?.background = getDrawableOrNull(if (player.needDoubleConfirm) DrawableIds.ic_player_unlock else DrawableIds.ic_player_lock)
        player.unlockText?.setVisibleIf(player.needDoubleConfirm)
    }

    // ---- Progress tracking ----

    fun fetchEpisodeData(): EpisodePostValueData? {
        val showId = player.message.showId
        // Media type 4 stores progress per episode
        return if (player.message.complexType == 4) {
            // May return null when the repository has nothing stored for this key.
            EpisodeRepo.loadEpisodeData(showId, player.multiEpisodesHelper.getCurrentEpisodeIndex())
        } else {
            EpisodeRepo.loadShowData(showId)
        }
    }

    fun reportProgress(currentPosition: Long? = null) {
        if (player.message == null) return
        // Progress is not saved during a seek touch, a quality switch or an episode load.
        if (player.hadSeekTouchOpen) return
        if (player.qualityHelper.switching) return
        if (player.multiEpisodesHelper.isLoadingEpisodes()) return
        // Missing ids and selections are stored as empty strings rather than null.
        val show = player.message.getEpisodeData()?.showId ?: ""
        val audioId = player.mTracksDialog?.selectedAudio?.format?.id ?: ""
        val subtitleId = player.mTracksDialog?.selectedAudio?.format?.language?.let {
            // The undetermined language code "und" is stored as empty.
            if (it == "und") "" else it
        } ?: ""
        val subtitle = player.mTracksDialog?.selectedSubtitle?.format?.language ?: ""
        val subtitleName = player.mTracksDialog?.selectedSubtitle?.label ?: ""
        val quality = player.mQualityDialog?.selectedQuality ?: ""
        // An explicit position from the caller takes priority over the manager's current position.
        val position = currentPosition ?: player.gsyVideoManager.currentPosition
        val duration = player.gsyVideoManager.duration
        val currentEpisode = player.multiEpisodesHelper.getCurrentEpisodeIndex()
        val episodeNumber = player.message.episodeCount

        val data = EpisodePostValueData(
            show, audioId, subtitleId, subtitle, subtitleName, quality,
            currentEpisode, position, duration, episodeNumber
        )
        // Multi-episode shows save the episode record plus per-show quality, subtitle name and
        // format id; other shows save only the show record.
        if (player.multiEpisodesHelper.isMultiEpisodeShow()) {
            EpisodeRepo.saveEpisodeData(data)
            EpisodeRepo.saveQuality(show, quality)
            EpisodeRepo.saveSubtitle(show, subtitleName)
            EpisodeRepo.saveFormatId(show, audioId)
        } else {
            EpisodeRepo.saveShowData(data)
        }
    }

    // ---- Data binding ----

    fun bindMessage(msg: Message?) {
        msg?.let {
            // State is read before the message is replaced, and the cover is only ever made
            // visible here, never hidden.
            val cachedState = player.currentStateOpen
            player.message = it
            // Requires bindViews to have run first; a null cover view throws.
            player.mCoverImage!!.setComplexImageIcon(it, isFit2 = true)
            // The cover is only shown while the player is idle or failed
            if (player.mCoverImageContainer != null &&
                (cachedState == -1 || cachedState == 0 || cachedState == 7)
            ) {
                player.mCoverImageContainer?.visibility = View.VISIBLE
            }
        }
    }

    // ---- Subtitle ----

    fun updateSubtitleText(activeCues: List<Cue>) {
        var text = ""
        for (cue in activeCues) {
            // Cue texts are joined with no separator between them.
            text += cue.text
        }
        // At or past the end, subtitles are cleared even if cues are still active.
        if (isPlaybackAtEnd()) {
            text = ""
        }
        player.mSubtitleView?.text = text
        player.mSubtitleView2?.text = text
        player.mSubtitleView3?.text = text
        player.mSubtitleView4?.text = text
    }

    fun applySubTitles(titles: List<EpisodeSubtitleData>?) {
        // Only stores the list; no view is updated here.
        player.mSubTitles = titles
    }

    fun setSubtitleVisible(visible: Boolean) {
        player.mSubtitleView?.setVisibleIf(visible)
        player.mSubtitleView2?.setVisibleIf(visible)
        player.mSubtitleView3?.setVisibleIf(visible)
        player.mSubtitleView4?.setVisibleIf(visible)
    }

    // ---- Playback state helper ----
    fun isPlaybackAtEnd(): Boolean {
        // Also true when both values are 0, for example before media is loaded, which blanks
        // subtitles in updateSubtitleText.
        return player.gsyVideoManager.currentPosition >= player.gsyVideoManager.duration
    }

    // ---- Logging ----

    fun logDebug(msg: String?) {
        if (msg == null) return
        // Logging happens only when debug mode, developer mode or log output is enabled.
        if (!ExtensionRunner.isDebugEnabled() && !LoginRepository.developerMod && !ExtensionRunner.isLogEnabled()) return
        // Work is posted to the view's message queue, so the text update runs later on the UI
        // thread.
        player.post {
            // The log view is looked up once, made scrollable and shown; later calls reuse it.
            if (player.log == null) {
                player.log = player.findViewById(ResourceIds.log)
                player.log?.movementMethod = ScrollingMovementMethod.getInstance()
                player.log?.setVisibleIf(true)
            }
            if (player.log != null) {
                val lastLog = player.log?.text?.toString()
                // The first entry has no leading newline, and each later entry is appended on a
                // new line with a timestamp.
                if (lastLog.isNullOrEmpty()) {
                    player.log?.text = "${DateFormatter.format(System.currentTimeMillis())}-> $msg"
                } else {
                    player.log?.text = "$lastLog\n${DateFormatter.format(System.currentTimeMillis())}-> $msg"
                }
                // Scrolls so that the newest line is visible. For example, 20 lines of 30px give
                // 600px of content, and in a 400px view the text scrolls to y=200.
                val contentHeight = player.log!!.lineCount * player.log!!.lineHeight
                val viewHeight = player.log!!.height
                if (contentHeight > viewHeight) {
                    player.log!!.scrollTo(0, contentHeight - player.log!!.height)
                }
            }
        }
    }

    // ---- Tracks dialog ----

    private fun showCloseAndScheduleHide() {
        player.close?.setVisibleIf(true)
        // Hides the controls 500 ms after the close button is shown.
        player.postDelayed({ hideControls(player) }, 500)
    }

    private fun hideControls(p: WmSubtitleVideoPlayer) {
        // Despite the name, this resumes playback and restarts the controls timer.
        p.resumePlayback()
        p.resetControlsTimer()
    }

    // ---- Dialog callbacks ----

    private fun selectEpisode(index: Int) {
        // Dialog selections are passed on unchanged to the player's helpers.
        player.multiEpisodesHelper.select(index)
    }

    private fun selectQuality(quality: String) {
        player.qualityHelper.performQualityChange(quality)
    }

    private fun selectAudioTrack(audioId: String) {
        player.subtitleAudioTrackHelper.selectAudioTrack(audioId)
    }

    private fun selectSubtitleTrack(subtitleId: String) {
        player.subtitleAudioTrackHelper.selectSubtitleTrack(subtitleId)
    }

    // ---- Button handlers ----

    private fun skipIntro(end: Long) {
        Logger.d("video debug skip intro")
        player.mSkipIntro?.setVisibleIf(false)
        // Seeks to one past the intro end, which lies outside the inclusive range, so the next
        // overlay update keeps skip intro hidden.
        player.seekToClamped(end.plus(1))
    }

    private fun onNextEpisodeClick() {
        Logger.d("video debug next episode click")
        // Next-episode handling is left to the player's playNext.
        player.playNext()
    }
}
