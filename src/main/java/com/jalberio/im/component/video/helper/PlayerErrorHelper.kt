package com.jalberio.im.component.video.helper

import android.view.View
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.video.WmSubtitleVideoPlayer

/**
 * The network side of the player: the bandwidth readout, and the error overlay shown when the
 * stream fails to load, with back and reload.
 */
class PlayerErrorHelper(private val player: WmSubtitleVideoPlayer) {

    /**
     * While disabled (during a quality switch), load errors show no overlay.
     */
    var enabled = true
        private set

    init {
        observeEvent(player.activity, "event_player_error", String::class.java) {
            if (enabled) {
                player.initHelper.logDebug("load error: $it")
                player.networkContainer?.visibility = View.VISIBLE
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) {
            player.networkContainer?.visibility = View.GONE
        }
    }

    /**
     * The bandwidth readout shows while playing or buffering and hides otherwise.
     */
    fun setNetSpeedVisible(visible: Boolean) {
        player.mBandwidth?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides the overlay and plays the current episode again.
     */
    fun reload() {
        player.networkContainer?.visibility = View.GONE
        val started = if (player.multiEpisodesHelper.isMultiEpisodes()) {
            player.playEpisode(player.message, player.multiEpisodesHelper.currentEpisode())
        } else {
            player.playVideo(player.message)
        }
        if (started) player.startPlayback()
    }
}
