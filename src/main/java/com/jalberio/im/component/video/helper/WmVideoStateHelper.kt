/*
 * Fills a video player's detail labels from two network calls tied to the activity's lifecycle
 * scope. setEpisodeDetail fetches episode info once on the IO dispatcher and builds two lines from
 * it: rating, type, country, year and size, then video and audio codecs. It then resets the
 * bandwidth label and calls startStateJob. startStateJob replaces any earlier job with a
 * main-thread loop that polls episode state and writes bandwidth figures. It only polls while the
 * player is playable, the activity is resumed, a detail or loading view shows and no episode or
 * quality switch is in progress. The single job field holds that loop so cancelStateJob can stop
 * it.
 */
package com.jalberio.im.component.video.helper

import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import androidx.lifecycle.Lifecycle
import com.jalberio.im.component.utils.extension.complexType
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.toEpisodeData
import com.jalberio.im.component.video.WmSubtitleVideoPlayer
import com.jalberio.im.component.video.model.EpisodeInfoResponseData
import com.jalberio.im.component.video.model.EpisodeStateResponseData
import com.jalberio.im.component.video.repo.EpisodeNetService
import com.jalberio.im.component.video.repo.EpisodeRepo
import com.jalberio.im.component.video.repo.RetrofitProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import app.res2.StringResourceIds

/**
 * Takes every view, the message and the helper objects from the given player; its only state of
 * its own is the polling job.
 */
class WmVideoStateHelper(val player: WmSubtitleVideoPlayer) {

    /**
     * The running state-polling coroutine, or null after cancelStateJob; startStateJob cancels it
     * before launching a new one, so at most one loop started here is live at a time.
     */
    var job: Job? = null

    fun cancelStateJob() {
        job?.cancel()
        job = null
    }

    /**
     * Returns whatever startStateJob returns; the info request runs in its own coroutine and is
     * not awaited.
     */
    fun setEpisodeDetail(): Boolean? {
        // 更新技术细节
        val message = player.message
        val msgData = message?.toEpisodeData()
        // Hides labels that are already empty; any text they hold stays visible until the response
        // replaces it.
        player.videoDetail?.let {
            it.setVisibleIf(!it.text.isNullOrEmpty())
        }
        player.encodeDetail?.let {
            it.setVisibleIf(!it.text.isNullOrEmpty())
        }
        player.activity.lifecycleScope.launch(Dispatchers.IO) {
            // Skips the request entirely while the process is flagged as killed.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                launchRequest<EpisodeInfoResponseData>(showLoading = false) {
                    val retrofit = RetrofitProvider.getRetrofit(EpisodeRepo.getBaseUrl())
                    val service = retrofit.create(EpisodeNetService::class.java)
                    // Without episode data the show id falls back to an empty string.
                    setCall(service.info(msgData?.showId ?: "", player.multiEpisodesHelper.currentEpisode()))
                    // The response is read and rendered inside the setOnError callback; the
                    // setOnSuccess callback below does nothing.
                    setOnError { it: EpisodeInfoResponseData? ->
                        Logger.debug("episodes info job response:$it")
                        // Each piece becomes empty when missing or equal to the literal string
                        // "null"; every piece except the rating gets a " | " prefix.
                        val ageRating = EpisodeRepo.mapAgeRating(it?.info?.ageRating).run {
                            takeIf { isNotEmpty() && this != "null" } ?: ""
                        }
                        val type = it?.info?.type.run {
                            takeIf { !isNullOrEmpty() && this != "null" }?.let { " | $it" }
                        } ?: ""
                        var countryName = EpisodeRepo.getCountryDisplayName(it?.info?.country ?: "").run {
                            takeIf { isNotEmpty() && type != "null" }?.let { " | $it" } } ?: ""
                        // the display name from the server takes precedence over the mapped country
                        val countryDisplay = it?.info?.countryDisplay
                        if (!countryDisplay.isNullOrEmpty()) {
                            countryName = " | $countryDisplay"
                        }
                        val year = it?.info?.year.run {
                            takeIf { !isNullOrEmpty() && type != "null" }?.let { " | $it" }
                        } ?: ""
                        // A missing or non-numeric totalSize counts as 0 bytes.
                        val sizeBytes = FileCacheManager.formatBinarySizeCompact(it?.video?.customInfo?.totalSize?.let { totalSize ->
                            totalSize.toLongOrNull() ?: 0L
                        } ?: 0L)
                        // Commas inside each codec list become slashes, so the comma in the encode
                        // label only separates video from audio.
                        val videoCodec = it?.video?.customInfo?.codec?.video?.replace(",", "/")
                        val audioCodec = it?.video?.customInfo?.codec?.audio?.replace(",", "/")
                        // Example: with no rating, type " | Drama", no country and year " | 2020",
                        // the joined text is " | Drama | 2020", which becomes "Drama | 2020 | "
                        // plus the size; if every piece is empty, only the size is shown.
                        val s = "$ageRating$type$countryName$year".removePrefix(" | ").run {
                            takeIf { isNotEmpty() }?.let { "$it | $sizeBytes" } ?: sizeBytes
                        }
                        player.videoDetail?.let {
                            it.text = s
                            it.setVisibleIf(!it.text.isNullOrEmpty())
                        }
                        player.encodeDetail?.let {
                            it.text =  "$videoCodec, $audioCodec"
                            it.setVisibleIf(!it.text.isNullOrEmpty())
                        }
                        val note = it?.info?.note
                        player.mTitleSmallTextView?.let {
                            it.text = ":  $note"
                            it.setVisibleIf(!note.isNullOrEmpty())
                        }
                        // Unless complexType is 4, the small title is hidden whatever the note
                        // says.
                        if(player.message.complexType != 4){
                            player.mTitleSmallTextView?.setVisibleIf(false)
                        }
                    }
                    setOnSuccess { _, _ ->

                    }
                }
            }
            catch (e: Exception) {
                // Failures are only logged, and the state job is still started below.
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }

        // Shows zero placeholders until the polling loop writes real figures.
        player.bandwidthDetail?.text =
            String.format(getStringOrEmpty(StringResourceIds.TRANSFER_EPISODE_STALLING), "0 bps") +
                    " (C: 0bps, E: 0bps, P: 0bps)"

        return startStateJob()
    }

    fun startStateJob(): Boolean? {
        // Cancelling first keeps two loops from writing the same labels.
        cancelStateJob()
        val message = player.message
        val msgData = message?.toEpisodeData()
        // Uses the Main dispatcher because the loop reads and writes views directly.
        job = player.activity.lifecycleScope.launch(Dispatchers.Main) {
            // 更新技术细节
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The loop only ends on cancellation; delay then throws CancellationException,
                // which is an Exception, so it reaches the catch below and is logged.
                while (true) {
                    val topContainer = player.topContainer.isVisible() && player.detailContainer?.isVisible() == true
                    val loadingPb = player.loadingProgress?.isVisible() == true
                    val activityState = player.activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    // The first matching condition wins: not playable waits 2 s, not resumed or
                    // nothing showing waits 1 s, and a switch waits 2 s without requesting.
                    if(!player.isPlayable()){
                        delay(2000L)
                    }else if(!activityState){
                        delay(1000L)
                    }else if(!topContainer && !loadingPb){
                        delay(1000L)
                    }else if(player.multiEpisodesHelper.isSwitching()){
                        // During a switch the bandwidth label is kept in the layout, but no
                        // request is made.
                        player.mBandwidth?.setInvisibleOrVisible(true)
                        delay(2000L)
                    }else if(player.qualityHelper.switching){
                        player.mBandwidth?.setInvisibleOrVisible(true)
                        delay(2000L)
                    } else {
                            // Otherwise one state request is made per pass followed by a 1 s
                            // delay, so polling runs roughly once a second while details are
                            // shown.
                            launchRequest<EpisodeStateResponseData>(showLoading = false) {
                                val retrofit = RetrofitProvider.getRetrofit(EpisodeRepo.getBaseUrl())
                                val service = retrofit.create(EpisodeNetService::class.java)
                                setCall(service.state(msgData?.showId ?: "", player.multiEpisodesHelper.currentEpisode()))
                                setOnError { it: EpisodeStateResponseData? ->
                                    Logger.debug("episodes state job response:$it")
                                    player.mBandwidth?.setVisibleIf(true)
                                    // A missing or non-numeric field passes null to
                                    // formatDecimalSize.
                                    val bandwidth = String.format(getStringOrEmpty(StringResourceIds.TRANSFER_EPISODE_STALLING), FileCacheManager.formatDecimalSize(it?.bandwidth?.toLongOrNull()))
                                    val bandWidthCdn = "C: ${FileCacheManager.formatDecimalSize(it?.source?.cdn?.toLongOrNull())}"
                                    val bandwidthExternal = "E: ${FileCacheManager.formatDecimalSize(it?.source?.external?.toLongOrNull())}"
                                    val bandwidthGdp = "P: ${FileCacheManager.formatDecimalSize(it?.source?.gdp?.toLongOrNull())}"
                                    player.mBandwidth?.text = bandwidth
                                    player.bandwidthDetail?.text = "$bandwidth ($bandWidthCdn, $bandwidthExternal, $bandwidthGdp)"
                                }
                                setOnSuccess { _, _ ->

                                }
                            }
                            delay(1000L)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message?:"")
            }

        }
        // start() reports true only if this call started the job, but launch with its default
        // start mode has already started it.
        return job?.start()
    }
}
