/*
 * Plays the voice messages of a feed profile list one at a time through the shared AudioPlayer and
 * keeps each row's playing flag and remaining time in step with it. A click starts a coroutine on
 * the main thread. If the same message is tapped again, it stops. Otherwise it stops the previous
 * message, finds the cached voice file (downloading it on IO when missing or empty), sets the
 * player listeners and starts playback from IO. Once prepared, a 200 ms CountDownTimer refreshes
 * the row with payload 1 while playing, and every reset path refreshes it with payload 2. The
 * helper observes the activity's lifecycle, so stop halts playback and destroy frees the player.
 */
package com.jalberio.im.component.feed.helper

import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.audio.AudioPlayer
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.loadOffloadedFile
import com.jalberio.im.component.utils.extension.getMessageDuration
import com.jalberio.im.component.utils.extension.getOffloadedKey
import com.jalberio.im.component.utils.extension.runOnUiDelayed
import com.jalberio.im.component.utils.extension.setMessageRemainMs
import logging.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedProfileAudioHelper(val activity: FeedProfileActivity) : LifecycleObserver {

    private var audioPath = ""
    /**
     * The message whose audio is playing. It is set only in the prepared listener and cleared on
     * every stop path, and its msgCrc decides whether a click toggles playback off or switches
     * messages.
     */
    private var currentMessage: Message? = null

    /**
     * At most one timer runs; every start, stop and click cancels the previous one first.
     */
    private var countDownTimer: CountDownTimer? = null

    // ====== Lifecycle ======

    init {
        // Registering here means the constructor alone wires onStop and onDestroy to the activity.
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Suppress("unused")
    private fun onDestroy() {
        releasePlayer()
        // releasePlayer only cancels the timer and stops playback; this call then frees the shared
        // player itself.
        AudioPlayer.instance.release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Suppress("unused")
    private fun onStop() {
        // Leaving the foreground stops playback and resets the playing row, not just pauses it.
        stopVoicePlayback()
    }

    // ====== Click ======

    private fun refreshItem(position: Int, payload: Int) {
        activity.listHelper.adapter.notifyItemChanged(position, payload)
    }

    // Polls the player every 200 ms to update the remaining voice time of the item.
    private fun startVoiceTimer(audioMessage: Message, position: Int) {
        // The message duration bounds the timer's life; a 5000 ms message gives about 25 ticks at
        // 200 ms.
        val duration = audioMessage.getMessageDuration()
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(duration, 200) {
            override fun onTick(millisUntilFinished: Long) {
                // While AudioPlayer.instance.isEnabled is set, the item is reset to zero remaining and
                // playback is stopped instead of shown as playing.
                if (AudioPlayer.instance.isEnabled) {
                    Logger.debug("Audio isRecording, so we don't play audio message")
                    setMessageRemainMs(audioMessage, 0)
                    audioMessage.isVoicePlaying = false
                    refreshItem(position, 2)
                    currentMessage = null
                    AudioPlayer.instance.stopPlayback()
                    cancel()
                } else {
                    audioMessage.isVoicePlaying = true
                    // The row shows the player's own remaining time rather than
                    // millisUntilFinished, and the timer is cancelled once that reaches zero.
                    val remainTime = AudioPlayer.instance.remainingTime
                    setMessageRemainMs(audioMessage, remainTime)
                    Logger.debug("voice playing timer tick remain [${millisUntilFinished}]ms, player remain[${remainTime}]ms")
                    refreshItem(position, 1)
                    if (remainTime <= 0L) {
                        cancel()
                    }
                }
            }

            // The row is not reset here; the completion listener does that.
            override fun onFinish() {}
        }
        countDownTimer?.start()
    }

    fun releasePlayer() {
        countDownTimer?.cancel()
        AudioPlayer.instance.stopPlayback()
    }

    fun stopVoicePlayback() {
        setMessageRemainMs(currentMessage, 0)
        currentMessage?.isVoicePlaying = false
        currentMessage?.let {
            // The row is found again by value, because its position may have changed since the
            // click.
            val index = activity.listHelper.adapter.items.indexOf(it)
            // Only the row reset needs the message still in the adapter list; the stop always
            // happens.
            if (index >= 0) {
                refreshItem(index, 2)
            }
            countDownTimer?.cancel()
            currentMessage = null
            AudioPlayer.instance.stopPlayback()
        }
    }

    fun launchAudioClick(position: Int, audioMessage: Message) =
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Nothing runs once the process is marked as killed.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                countDownTimer?.cancel()
                if (audioMessage.timeStamp == null) {
                    return@launch
                }
                // A second tap on the playing message (same msgCrc) stops it and clears the row.
                if (audioMessage.msgCrc == currentMessage?.msgCrc) {
                    delay(60)
                    AudioPlayer.instance.stopPlayback()
                    audioMessage.isVoicePlaying = false
                    refreshItem(position, 2)
                    currentMessage = null
                    return@launch
                } else {
                    val mediaPlayer = AudioPlayer.player
                    val message = currentMessage
                    if (mediaPlayer != null && mediaPlayer.isPlaying && message != null) {
                        // The previous message's row is looked up afresh, because the given
                        // position belongs to the newly clicked message.
                        val index = activity.listHelper.indexOfMessage(message)
                        delay(60)
                        AudioPlayer.instance.stopPlayback()
                        currentMessage?.isVoicePlaying = false
                        refreshItem(index, 2)
                        currentMessage = null
                    }
                }

                var file: File? = FileCacheManager.getVoiceFile(audioMessage.chat, audioMessage.getOffloadedKey())
                if (file == null) {
                    return@launch
                }
                if (!(file.exists() && file.length() > 0)) {
                    // The cached file stays in place if the download is skipped or fails.
                    try {
                        // The block's result is discarded. On failure, file keeps its cached path,
                        // so the check below skips setting up the listeners.
                        withContext(Dispatchers.IO) {
                            if (AppStatusManager.isProcessKilled()) {
                                return@withContext null
                            }
                            try {
                                file = audioMessage.loadOffloadedFile()
                                Unit
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.error(e.message ?: "")
                                null
                            }
                        }
                    } catch (e: Exception) {
                        Logger.exception(e)
                    }
                }
                Logger.debug("feed detail list bubble audio item clicked, path:${file!!.absolutePath}")
                if (file!!.exists() && file!!.length() > 0) {
                    AudioPlayer.instance.initPlayer()
                    AudioPlayer.player!!.let { mediaPlayer ->
                        mediaPlayer.setOnCompletionListener {
                            AudioPlayer.instance.stopPlayback()
                            countDownTimer?.cancel()
                            audioMessage.isVoicePlaying = false
                            activity.runOnUiDelayed {
                                currentMessage = null
                                refreshItem(position, 2)
                            }
                        }
                        // currentMessage is set only once the player is prepared, so a tap during
                        // preparation is treated as switching messages rather than toggling off.
                        mediaPlayer.setOnPreparedListener {
                            currentMessage = audioMessage
                            startVoiceTimer(audioMessage, position)
                            mediaPlayer.start()
                        }
                    }
                }
                // playFile runs off the main thread; playback begins later, from the prepared
                // listener.
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        AudioPlayer.instance.playFile(file!!.absolutePath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }

}
