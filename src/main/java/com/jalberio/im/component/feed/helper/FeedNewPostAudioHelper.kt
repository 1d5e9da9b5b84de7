/*
 * Records a voice clip for a new feed post through the shared AudioPlayer, plays it back, and
 * keeps the activity's play icon and duration label in step. performAudioClick attaches completion
 * and prepared listeners on the main thread, then asks the player to play the file on the IO
 * dispatcher. Once the player is prepared, a 200 ms CountDownTimer shows the remaining time. The
 * completion, timer-finish, tap-while-playing and reset paths all restore the idle icon and the
 * rounded duration, capped at 30 seconds. The helper observes the activity lifecycle so that the
 * timer and player are released on destroy.
 */
package com.jalberio.im.component.feed.helper

import android.Manifest
import android.media.MediaPlayer
import android.net.Uri
import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import app.res2.DrawableIds
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.audio.AudioPlayer
import com.jalberio.im.component.audio.AudioRecordView
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.AppStatusManager
import logging.Logger
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions

class FeedNewPostAudioHelper(
    val activity: FeedNewPostActivity
) : AudioRecordView.AudioFinishListener, LifecycleObserver {

    /**
     * An empty path means there is no clip, and performAudioClick then does nothing;
     * resetRecording clears it back to empty.
     */
    var voicePath: String = ""

    private var timer: CountDownTimer? = null

    /**
     * Milliseconds, used both as the countdown length and for the label. For example, 12,400
     * rounds to 12,000 and shows 12 seconds, while 45,600 rounds to 46,000 and is capped to
     * 30,000.
     */
    var recordDuration: Int = 0

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Runs when the activity is destroyed; registration happens in init, so no separate unregister
     * call is needed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        timer?.cancel()
        timer = null
        AudioPlayer.instance.release()
    }

    /**
     * Fires when playback reaches its end. It stops the shared player and shows the full rounded
     * duration again rather than the last remaining time.
     */
    private class CompletionListener(
        private val activity: FeedNewPostActivity,
        private val helper: FeedNewPostAudioHelper
    ) : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer?) {
            AudioPlayer.instance.stopPlayback()
            activity.voicePlayIcon.setBackgroundResource(DrawableIds.ic_common_audio_normal_black)
            activity.voiceDuration.text = DateUtils.formatDurationTime(
                (helper.recordDuration * 1.0 / 1000).roundToInt().times(1000).toLong().coerceAtMost(
                    30000L
                )
            )
        }
    }

    /**
     * Starts the countdown just before the player starts, so the first tick lines up with the
     * start of audio.
     */
    private class PreparedListener(
        private val helper: FeedNewPostAudioHelper,
        private val player: MediaPlayer
    ) : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            helper.startTimer()
            player.start()
        }
    }

    fun performAudioClick() {
        val player = AudioPlayer.instance.getPlayer()
        // A tap during playback works as a stop button and does not restart the clip.
        if (player?.isPlaying == true) {
            onClickWhenPlayingAudio()
            return
        }
        if (voicePath.isEmpty()) return
        val audioFile = File(voicePath)
        // Skips a missing or zero-length file, so the player is never asked to play empty data.
        if (!audioFile.exists() || audioFile.length() == 0L) {
            return
        }
        AudioPlayer.instance.initPlayer()
        // Listeners are set here, before playFile runs on IO, so the prepared callback can find
        // them.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val mediaPlayer = AudioPlayer.instance.getPlayer()!!
                mediaPlayer.apply {
                    setOnCompletionListener(CompletionListener(activity, this@FeedNewPostAudioHelper))
                    setOnPreparedListener(PreparedListener(this@FeedNewPostAudioHelper, mediaPlayer))
                }
                withContext(Dispatchers.IO) {
                    // Checked again after the dispatcher switch, since the process state can
                    // change between the two checks.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        val audioPath = Uri.fromFile(audioFile).toString()
                        AudioPlayer.instance.playFile(audioPath)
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

    fun startRecording() {
        // Without the microphone permission, this call only requests it with code 4 and returns
        // without recording.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO).not()) {
            EasyPermissions.requestPermissions(
                activity,
                "Send Audio needs permission",
                4,
                Manifest.permission.RECORD_AUDIO
            )
            return
        }
        // Marks the panel ready and routes its finish callback to this helper before recording
        // starts.
        activity.voicePanel.run {
            mReady = true
            audioFinishListener = this@FeedNewPostAudioHelper
        }
        AudioPlayer.instance.startRecording()
    }

    /**
     * Ignores a null or empty file name. Otherwise it passes the name to the activity's init
     * helper.
     */
    override fun onAudioRecordFinish(mDuration: Int, mFileName: String?) {
        mFileName?.let {
            if (it.isNotEmpty()) {
                activity.initHelper.setVoice(it)
            }
        }
    }

    fun resetRecording() {
        timer?.cancel()
        activity.voicePlayIcon.setBackgroundResource(DrawableIds.ic_common_audio_normal_black)
        // Formats the label from the old duration before the fields are cleared, so the label
        // still shows the clip's length.
        activity.voiceDuration.text = DateUtils.formatDurationTime(
            (recordDuration * 1.0 / 1000)
                .roundToInt()
                .times(1000)
                .toLong()
                .coerceAtMost(30000L)
        )
        voicePath = ""
        recordDuration = 0
    }

    private fun startTimer() {
        timer?.cancel()
        // The countdown length equals the clip length, and it ticks every 200 ms.
        timer = object : CountDownTimer(recordDuration.toLong(), 200) {
            override fun onFinish() {
                Logger.d("feed new post voice playing, finished")
                activity.voicePlayIcon.setBackgroundResource(
                    DrawableIds.ic_common_audio_normal_black
                )
                activity.voiceDuration.text = DateUtils.formatDurationTime(
                    (recordDuration * 1.0 / 1000)
                        .roundToInt()
                        .times(1000)
                        .toLong()
                        .coerceAtMost(30000L)
                )
            }

            override fun onTick(millisUntilFinished: Long) {
                // The player reports that playback should stop: stop it and the countdown
                if (AudioPlayer.instance.isEnabled()) {
                    AudioPlayer.instance.stopPlayback()
                    cancel()
                    activity.voicePlayIcon.setBackgroundResource(
                        DrawableIds.ic_common_audio_normal_black
                    )
                    activity.voiceDuration.text = DateUtils.formatDurationTime(
                        (recordDuration * 1.0 / 1000)
                            .roundToInt()
                            .times(1000)
                            .toLong()
                            .coerceAtMost(
                                30000L
                            )
                    )
                    return
                }
                // When the remaining time reaches zero, cancel stops the timer without calling
                // onFinish. The completion listener then restores the idle icon.
                val remainingTime = AudioPlayer.instance.getRemainingTime()
                activity.voiceDuration.text =
                    DateUtils.formatDurationTime(remainingTime)
                activity.voicePlayIcon.setBackgroundResource(
                    DrawableIds.ic_common_audio_playing_black
                )
                Logger.d("feed new post voice playing, remain[${remainingTime}ms]")
                if (remainingTime <= 0L) {
                    cancel()
                }
            }
        }
        timer?.start()
    }

    /**
     * Cancels the countdown before stopping the player so that no late tick can set the playing
     * icon again.
     */
    fun onClickWhenPlayingAudio() {
        timer?.cancel()
        AudioPlayer.instance.stopPlayback()
        activity.voicePlayIcon.setBackgroundResource(DrawableIds.ic_common_audio_normal_black)
        activity.voiceDuration.text =
            DateUtils.formatDurationTime(
                ((recordDuration * 1.0 / 1000).roundToInt()
                    .times(1000)
                    .toLong()
                    .coerceAtMost(30000L))
            )
    }
}
