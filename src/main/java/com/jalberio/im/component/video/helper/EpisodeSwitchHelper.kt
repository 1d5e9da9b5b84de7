package com.jalberio.im.component.video.helper

import com.jalberio.im.component.utils.extension.showId
import com.jalberio.im.component.video.WmSubtitleVideoPlayer
import com.jalberio.im.component.video.model.WmEpisodeData
import com.jalberio.im.component.video.repo.EpisodeRepo

/**
 * Which episode of a show is playing and moving to another one. Episode numbers are 1-based.
 */
class EpisodeSwitchHelper(private val player: WmSubtitleVideoPlayer) {

    private var episodes: List<WmEpisodeData> = emptyList()
    private var multiEpisodes = false
    private var switching = false

    var episodeIndex: Int = 1
        private set

    fun setCurrentEpisode(index: Int) {
        episodeIndex = index
    }

    fun currentEpisode(): Int = episodeIndex

    fun getCurrentEpisodeIndex(): Int = episodeIndex

    fun setEpisodes(list: List<WmEpisodeData>?) {
        episodes = list ?: emptyList()
    }

    fun setMultiEpisodes(multi: Boolean) {
        multiEpisodes = multi
    }

    fun isMultiEpisodes(): Boolean = multiEpisodes

    fun isMultiEpisodeShow(): Boolean = multiEpisodes

    /**
     * The episodes panel is offered only for a show with more than one episode.
     */
    fun isEnabled(): Boolean = multiEpisodes && episodes.size > 1

    fun hasNext(): Boolean = multiEpisodes && episodeIndex < episodes.size

    fun hasNextEpisode(): Boolean = hasNext()

    /**
     * A single episode has nothing to move on to when it ends.
     */
    fun isAutoNextDisabled(): Boolean = !multiEpisodes

    fun isSwitching(): Boolean = switching

    fun isLoadingEpisodes(): Boolean = switching

    fun playNext() {
        select(episodeIndex + 1)
    }

    /**
     * Plays episode index of the current show from its saved position.
     */
    fun select(index: Int) {
        if (index < 1 || (episodes.isNotEmpty() && index > episodes.size)) return
        switching = true
        try {
            EpisodeRepo.saveProgress(player.message.showId, episodeIndex)
            if (player.playEpisode(player.message, index)) {
                player.startPlayback()
            }
        } finally {
            switching = false
        }
    }

    /**
     * When playback stopped short of the end (more than a second left), it goes on from where it
     * stopped. True when it did.
     */
    fun tryContinuePlayback(): Boolean {
        val duration = player.duration
        val position = player.currentPositionWhenPlaying
        if (duration <= 0 || position <= 0 || duration - position <= 1000) return false
        player.seekToPosition(position)
        player.resumeIgnoreState()
        return true
    }

    fun isPanelShowing(): Boolean = player.mEpisodesDialog?.isShowing == true

    fun hasShownPanel(): Boolean = EpisodeRepo.isDialogShown(player.message.showId)

    fun showPanel() {
        val dialog = player.mEpisodesDialog ?: return
        dialog.bindEpisode(player.message, episodeIndex)
        dialog.show()
        EpisodeRepo.saveDialogShown(player.message.showId, true)
    }
}
