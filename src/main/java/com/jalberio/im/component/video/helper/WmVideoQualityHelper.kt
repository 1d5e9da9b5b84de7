/*
 * Switches playback quality without stopping the visible video. It asks the server to change
 * quality, then loads the new URL in a second, hidden player and swaps that player in once it is
 * ready. performQualityChange sets the switching flag and sends the request. On success,
 * startQualityLoad creates qualityPlayer wired to listener. The listener's onPrepared seeks the
 * hidden player to the visible position, onCompletion makes it the active instance, and onError
 * discards it. resetQuality clears the flag and the pending player when a load ends or is refused,
 * and getCurrentQuality then syncs the icon and dialog with the server.
 */
package com.jalberio.im.component.video.helper

import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.toVideoEpisodeData
import com.jalberio.im.component.video.ExoVideoManager
import com.jalberio.im.component.video.WmSubtitleVideoPlayer
import com.jalberio.im.component.video.repo.EpisodeNetService
import com.jalberio.im.component.video.repo.EpisodeRepo
import com.jalberio.im.component.video.repo.RetrofitProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import playback.PlaybackListener
import app.res2.StringResourceIds

class WmVideoQualityHelper(val player: WmSubtitleVideoPlayer) {

    /**
     * Hidden player being prepared for the new quality. It is non-null from startQualityLoad until
     * resetQuality or releasePlayer, and updateOriginalUrl only acts while it is set.
     */
    private var qualityPlayer: ExoVideoManager? = null
    private var currentUrl: String = ""
    var currentQuality: String = ""
    /**
     * Blocks repeat calls to performQualityChange. It is cleared by resetQuality or by the switch
     * request's error handler.
     */
    var switching = false

    private val listener: PlaybackListener = object : PlaybackListener {
        override fun onStartPrepared() {}
        // Releases the pending player at once, then posts the UI reset and failure toast through
        // the player view.
        override fun onError(what: Int, extra: Int) {
            qualityPlayer?.release()
            Logger.d("video debug quality change failed")
            player.post {
                resetQuality()
                showToast(getStringOrEmpty(StringResourceIds.FAILED))
            }
        }
        // Hands over in a fixed order. The new instance becomes the singleton and takes rotation
        // and url from the old one. The surface is detached from the old player and attached to
        // the new one before the old one is released. This way the released player never still
        // owns the surface.
        override fun onCompletion() {
            val p = qualityPlayer ?: return
            // hand the prepared player over as the active one
            val old = ExoVideoManager.getInstance()
            ExoVideoManager.setInstance(p)
            p.rotation = old.rotation
            p.url = old.url
            old.surface = null
            p.surface = player.surfaceOpen
            player.restoreView()
            resetQuality()
            old.release()
            Logger.d("video debug quality change complete and seek")
            getCurrentQuality()
        }
        // Seeks to the position the visible player has now, not the one captured when the switch
        // began. When the visible state is 5, the new player is paused right after starting.
        override fun onPrepared() {
            qualityPlayer?.start()
            qualityPlayer?.seekTo(player.currentPositionWhenPlaying)
            if (player.currentStateOpen == 5)
                qualityPlayer?.pause()
            Logger.d("video debug quality change start position [${player.currentPositionWhenPlaying}]")
        }
        override fun onBufferingUpdate(percent: Int, extra: Int) {}
        override fun onBufferingEnd() {}
        override fun onPlaying() {}
        override fun onPaused() {}
        override fun onSeekComplete() {}
        override fun onVideoReset() {}
    }

    init {
        // The event payload may be null, so both coordinates are read null-safely and print as
        // null in that case.
        observeEvent(player.activity, "event_player_frame_size_changed", Pair::class.java) {
            Logger.d("video debug size changed (${it?.first}, ${it?.second})")
            player.initHelper.logDebug("frame ready: (${it?.first}, ${it?.second})")
        }
    }

    /**
     * Fetches the quality the server currently reports for this show and episode, using an empty
     * showId when the message has no episode data. On success the result becomes currentQuality
     * and drives the icon and dialog. On error the dialog falls back to the last known
     * currentQuality. The launched Job is returned to the caller.
     */
    fun getCurrentQuality(): Job {
        val episode = player.message?.toVideoEpisodeData()
        return player.activity.lifecycleScope.launch(Dispatchers.IO) {
            // Skips the request entirely if the process was killed, leaving all state untouched.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                launchRequest<String>(showLoading = false) {
                    val service = RetrofitProvider.getRetrofit(EpisodeRepo.getBaseUrl()).create(EpisodeNetService::class.java)
                    setCall(service.currentQuality(
                        episode?.showId ?: "",
                        player.multiEpisodesHelper.episodeIndex))
                    setOnSuccess { msg: String? ->
                        player.initHelper.setQualityIcon(msg ?: "")
                        player.initHelper.logDebug("quality all: ${player.message?.toVideoEpisodeData()?.quality}")
                        player.initHelper.logDebug("quality cur: $msg")
                        currentQuality = msg ?: ""
                        player.mQualityDialog?.selectedQuality = msg ?: ""
                        player.mQualityDialog?.bindQualities(player.message)
                        Logger.d("video debug quality change succeed and current quality:[$msg]")
                    }
                    setOnError { _, _ ->
                        player.mQualityDialog?.selectedQuality = currentQuality
                        player.mQualityDialog?.bindQualities(player.message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }

    fun performQualityChange(quality: String) {
        if (switching) return
        switching = true

        val episode = player.message?.toVideoEpisodeData()
        // Captured before prepareSwitch so the server receives the position the user was watching.
        val playingPosition = player.currentPositionWhenPlaying
        player.prepareSwitch()
        player.initHelper.logDebug("quality: start switch to [$quality]")

        player.activity.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                launchRequest<String>(showLoading = false) {
                    val service = RetrofitProvider.getRetrofit(EpisodeRepo.getBaseUrl()).create(EpisodeNetService::class.java)
                    setCall(service.switchQuality(
                        episode?.showId ?: "",
                        player.multiEpisodesHelper.episodeIndex,
                        quality, playingPosition))
                    setOnSuccess {
                        player.mQualityDialog?.dismiss()
                        // Builds the URL for the requested quality and starts the hidden load.
                        // currentQuality is not changed here; getCurrentQuality updates it only
                        // after the handover.
                        startQualityLoad(EpisodeRepo
                            .buildVideoUrl(player.message, player.multiEpisodesHelper.episodeIndex, quality))
                        player.initHelper.setQualityIcon(quality)
                        player.initHelper.logDebug("quality: switch [$quality] succeed")
                        Logger.d("video debug quality wanna switch to [$quality] succeed!")
                        player.stateHelper.setEpisodeDetail()
                    }
                    // No hidden player exists yet on this path, so the handler only restores
                    // playback and clears switching itself.
                    setOnError { _, _ ->
                        player.initHelper.logDebug("quality: switch [$quality] failed")
                        player.mQualityDialog?.dismiss()
                        player.mQualityDialog?.selectedQuality = currentQuality
                        player.mQualityDialog?.bindQualities(player.message)
                        showToast(getStringOrEmpty(StringResourceIds.FAILED))
                        player.restorePlayback()
                        Logger.d("video debug quality wanna switch to [$quality] failed!")
                        switching = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }

    fun isPanelShowing(): Boolean = player.mQualityDialog?.isShowing == true

    /**
     * Drops the pending player without touching switching or the dialog.
     */
    fun releasePlayer() {
        qualityPlayer?.release()
        qualityPlayer = null
    }

    /**
     * Records the URL only while a hidden player exists. In startQualityLoad it runs right after
     * copyWith, so currentUrl holds the new URL that sendPlayMessage reads.
     */
    private fun updateOriginalUrl(url: String) {
        if (qualityPlayer != null) {
            player.setOriginalUrl(url)
            currentUrl = url
        }
    }

    fun resetQuality(url: String = "") {
        switching = false
        qualityPlayer = null
        updateOriginalUrl(url)
        player.activity.hideLoading()
    }

    private fun startQualityLoad(url: String) = player.run {
        // A load is only attempted when the visible state is 2, 3 or 5. Any other state shows a
        // toast, restores playback and resets the switch.
        if (currentStateOpen != 2 && currentStateOpen != 5 && currentStateOpen != 3) {
            showToast(getStringOrEmpty(StringResourceIds.FAILED))
            restorePlayback()
            this@WmVideoQualityHelper.resetQuality()
            return@run
        }
        if (currentStateOpen == 2 ||
            currentStateOpen == 5 ||
            currentStateOpen == 3) {
            Logger.d("video debug quality change ready url:$url")

            // Network handling is disabled and the visible UI reset before the hidden player is
            // created.
            networkHelper.setEnabled(false)
            prepareForLoad()
            resetUiState()

            gsyVideoManager
            // The listener passed here makes this player's prepare, completion and error callbacks
            // drive the handover.
            qualityPlayer = ExoVideoManager.copyWith(listener)
            qualityPlayer?.deviceId = WmApp.deviceId
            updateOriginalUrl(url)
            // Passes currentUrl, which updateOriginalUrl has just set to the new quality's URL,
            // along with the visible player's subtitle, looping, speed and cache settings.
            qualityPlayer?.sendPlayMessage(
                showId, currentUrl, mSubTitles, player,
                null, loopingOpen, speedOpen, cacheOpen,
                cachePathOpen, overrideExtensionOpen)
        }
    }
}
