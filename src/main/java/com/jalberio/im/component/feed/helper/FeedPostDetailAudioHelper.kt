package com.jalberio.im.component.feed.helper

import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.audio.AudioPlayer
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.downloadVoice
import com.jalberio.im.component.utils.extension.getVoiceDuration
import com.jalberio.im.component.utils.extension.getVoiceFileName
import com.jalberio.im.component.utils.extension.runOnUiDelayed
import com.jalberio.im.component.utils.extension.setVoiceRemaining
import logging.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Plays the voice comments of the post detail list, one at a time, as FeedProfileAudioHelper does
 * for the posts of a feed: a tap starts a comment, a second tap on it stops it, and the row shows
 * the time left. Playback stops on ON_STOP.
 */
class FeedPostDetailAudioHelper(val activity: FeedPostDetailActivity) : LifecycleObserver {

    private var currentMessage: Message? = null
    private var countDownTimer: CountDownTimer? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Suppress("unused")
    private fun onStop() {
        stopPlayingAudio()
    }

    private fun refreshItem(position: Int, payload: Int) {
        if (position >= 0) activity.listHelper.adapter.notifyItemChanged(position, payload)
    }

    // Polls the player every 200 ms to show the time left on the row.
    private fun startVoiceTimer(audioMessage: Message, position: Int) {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(audioMessage.getVoiceDuration(), 200) {
            override fun onTick(millisUntilFinished: Long) {
                val remainTime = AudioPlayer.remainingTime
                audioMessage.voicePlaying = true
                audioMessage.setVoiceRemaining(remainTime)
                refreshItem(position, 1)
                if (remainTime <= 0L) cancel()
            }

            override fun onFinish() {}
        }.start()
    }

    /** Stops the comment that is playing, if any, and resets its row. */
    fun stopPlayingAudio() {
        countDownTimer?.cancel()
        val message = currentMessage ?: return
        currentMessage = null
        message.setVoiceRemaining(0)
        message.voicePlaying = false
        refreshItem(activity.listHelper.indexOfMessage(message), 2)
        AudioPlayer.stopPlayback()
    }

    /** Starts the voice comment at [position], or stops it when it is the one playing. */
    fun togglePlay(position: Int, audioMessage: Message) = activity.lifecycleScope.launch(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            val playing = currentMessage
            stopPlayingAudio()
            if (playing != null && playing.timeStamp == audioMessage.timeStamp && playing.msgCrc == audioMessage.msgCrc) {
                return@launch
            }
            var file: File = FileCacheManager.getVoiceFile(audioMessage.chat, audioMessage.getVoiceFileName()) ?: return@launch
            if (!(file.exists() && file.length() > 0)) {
                // A missing voice file is fetched first; without it nothing plays.
                file = withContext(Dispatchers.IO) { audioMessage.downloadVoice() } ?: return@launch
            }
            if (!(file.exists() && file.length() > 0)) return@launch
            AudioPlayer.initPlayer()
            AudioPlayer.player!!.let { mediaPlayer ->
                mediaPlayer.setOnCompletionListener {
                    AudioPlayer.stopPlayback()
                    countDownTimer?.cancel()
                    audioMessage.voicePlaying = false
                    activity.runOnUiDelayed {
                        currentMessage = null
                        refreshItem(position, 2)
                    }
                }
                mediaPlayer.setOnPreparedListener {
                    currentMessage = audioMessage
                    startVoiceTimer(audioMessage, position)
                    mediaPlayer.start()
                }
            }
            withContext(Dispatchers.IO) { AudioPlayer.playFile(file.absolutePath) }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
