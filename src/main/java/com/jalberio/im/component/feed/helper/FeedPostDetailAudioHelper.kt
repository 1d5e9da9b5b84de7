package com.jalberio.im.component.feed.helper

import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.audio.AudioPlayer
import com.jalberio.im.component.audio.AudioRecordView
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.repo.sendVoiceExDispatch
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Plays the voice comments of the post detail list, one at a time, as FeedProfileAudioHelper does
 * for the posts of a feed: a tap starts a comment, a second tap on it stops it, and the row shows
 * the time left. Playback stops on ON_STOP. A voice note recorded in the comment bar is sent as a
 * comment on the message the bar answers.
 */
class FeedPostDetailAudioHelper(val activity: FeedPostDetailActivity) : LifecycleObserver,
    AudioRecordView.AudioFinishListener {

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
        countDownTimer = object : CountDownTimer(audioMessage.getMessageDuration(), 200) {
            override fun onTick(millisUntilFinished: Long) {
                val remainTime = AudioPlayer.instance.remainingTime
                audioMessage.isVoicePlaying = true
                setMessageRemainMs(audioMessage, remainTime)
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
        setMessageRemainMs(message, 0)
        message.isVoicePlaying = false
        refreshItem(activity.listHelper.indexOfMessage(message), 2)
        AudioPlayer.instance.stopPlayback()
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
            var file: File = FileCacheManager.getVoiceFile(audioMessage.chat, audioMessage.getOffloadedKey()) ?: return@launch
            if (!(file.exists() && file.length() > 0)) {
                // A missing voice file is fetched first; without it nothing plays.
                file = withContext(Dispatchers.IO) { audioMessage.loadOffloadedFile() } ?: return@launch
            }
            if (!(file.exists() && file.length() > 0)) return@launch
            AudioPlayer.instance.initPlayer()
            AudioPlayer.player!!.let { mediaPlayer ->
                mediaPlayer.setOnCompletionListener {
                    AudioPlayer.instance.stopPlayback()
                    countDownTimer?.cancel()
                    audioMessage.isVoicePlaying = false
                    activity.runOnUiDelayed {
                        if (currentMessage === audioMessage) currentMessage = null
                        refreshItem(position, 2)
                    }
                }
                mediaPlayer.setOnPreparedListener {
                    currentMessage = audioMessage
                    startVoiceTimer(audioMessage, position)
                    mediaPlayer.start()
                }
            }
            withContext(Dispatchers.IO) { AudioPlayer.instance.playFile(file.absolutePath) }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }

    override fun onAudioRecordFinish(mSecond: Int, filePath: String?) {
        val chat = activity.message?.chat ?: return
        if (filePath.isNullOrEmpty()) return
        val target = activity.feedInput.bindingMsg
        activity.lifecycleScope.launch { sendVoiceExDispatch(target, intArrayOf(chat), mSecond, filePath, 0) }
    }
}
