/*
 * Connects the player's buttons to the player's own helpers and state. setupClicks reaches every
 * view and helper through the player, so it has to run after they exist. A view that is still null
 * gets no listener. Lock and unlock share the needDoubleConfirm flag with
 * initHelper.updateUnlockButton, which is called after each change of that flag.
 */
package com.jalberio.im.component.video.helper

import android.view.View
import com.jalberio.im.component.video.WmSubtitleVideoPlayer

/**
 * Binds the player's buttons: close, lock and unlock, next, episodes, quality, tracks and the
 * network overlay. Binding again replaces the earlier listeners.
 */
class PlayerClickBinder(private val player: WmSubtitleVideoPlayer) {

    fun setupClicks() {
        with(player) {
            close?.setOnClickListener { activity.onBackPressed() }
            networkBack?.setOnClickListener { activity.onBackPressed() }
            networkReload?.setOnClickListener { networkHelper.reload() }

            // Locking sets the lock state and hides the controls, leaving only the unlock
            // container visible.
            mBottomLayoutLock?.setOnClickListener {
                setIsLockScreen(true)
                initHelper.updateUnlockButton()
                changeUiHelper.hideControls()
                setViewShowState(unlockContainer, View.VISIBLE)
            }
            unlockToggle?.setOnClickListener {
                // The first tap only asks for confirmation; the second unlocks.
                if (!needDoubleConfirm) {
                    needDoubleConfirm = true
                    initHelper.updateUnlockButton()
                    return@setOnClickListener
                }
                // The flag is cleared before unlocking, so the next locked screen starts again at
                // the confirmation tap.
                needDoubleConfirm = false
                setIsLockScreen(false)
                initHelper.updateUnlockButton()
                setViewShowState(unlockContainer, View.INVISIBLE)
                // The controls come back in their playing layout before startTimerTask is called.
                changeUiHelper.changeUiToPlayingShow()
                startTimerTask()
            }

            mNext?.setOnClickListener { playNext() }
            mEpisodes?.setOnClickListener { multiEpisodesHelper.showPanel() }
            mQuality?.setOnClickListener { mQualityDialog?.show() }
            mTracks?.setOnClickListener { mTracksDialog?.show() }
        }
    }
}
