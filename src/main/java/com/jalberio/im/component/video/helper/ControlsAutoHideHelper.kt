package com.jalberio.im.component.video.helper

import com.jalberio.im.component.video.WmSubtitleVideoPlayer

/**
 * Hides the player's controls once they have been left alone for the dismiss-control time.
 */
class ControlsAutoHideHelper(private val player: WmSubtitleVideoPlayer) {

    /**
     * Restarts the countdown; a later call replaces an earlier one.
     */
    fun startTimer() {
        player.startDismissControlViewTimer()
    }
}
