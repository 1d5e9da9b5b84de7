/*
 * Plays and records voice messages for a chat screen by linking the shared AudioManager player to
 * the message list adapter. A click stops whatever is playing, finds the voice file (fetching it
 * on the IO dispatcher when the cached copy is missing or empty), prepares the player off the main
 * thread and starts it from the prepared callback. That callback also starts a front timer that
 * copies the player's remaining time into the bubbles. When playback completes, a ten-second
 * background window can chain on to the next audio in MessageAdapter.contactAudioMessageList.
 * playingMessage and playingRealQuotedMessage carry the current item across these callbacks and
 * the lifecycle hooks.
 */
package com.jalberio.im.component.message.audio

import Peers.AppConstants
import android.Manifest
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.audio.AudioManager
import com.jalberio.im.component.audio.AudioRecordView
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.getMsgVoiceCache
import com.jalberio.im.component.utils.extension.mainThreadDelay
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * Observes the activity lifecycle from init, and becomes the recorder finish listener once a long
 * click arms the voice panel.
 */
class MessageAudioHelper(val activity: MessageActivity) : AudioRecordView.AudioFinishRecorderListener, LifecycleObserver {
    private var lastClickedAudioBubble: View? = null
    /**
     * Set only in the prepared callback; its msgCrc decides whether a click toggles playback off
     * or switches to another message.
     */
    var playingMessage: Message? = null
    var playingRealQuotedMessage: Message? = null
    private var frontPlayTimer: CountDownTimer? = null
    var bgAutoPlayTimer: CountDownTimer? = null
    /**
     * Cleared on every background-timer tick and set when the ten-second window runs out; it is
     * passed to AudioManager.nextVoiceAllowed.
     */
    var isBgAutoPlayOvertime = false
    /**
     * Finds the clicked message in contactAudioMessageList by msgCrc and plays the entry after it.
     * With list [A,B,C], clicking B matches at i=1 and plays C. For C the loop reaches i=2, which
     * is size-1, and breaks, so the last entry chains to nothing.
     */
    internal fun playNextAudio(clickedMessage: Message) {
        clickedMessage.timeStamp ?: return
        for (i in 0 until MessageAdapter.contactAudioMessageList.size) {
            if (i < MessageAdapter.contactAudioMessageList.size - 1) {
                if (clickedMessage.msgCrc == MessageAdapter.contactAudioMessageList[i].msgCrc) {
                    val message = MessageAdapter.contactAudioMessageList[i + 1]
                    // The list index is not an adapter position, so the position is looked up from
                    // the message itself.
                    val position = activity.adapter.getPositionByTimeAndSenderCrc(message)
                    if (AudioManager.nextVoiceAllowed(isBgAutoPlayOvertime)) {
                        performAudioClick(position, message)
                    }
                    break
                }
            } else {
                break
            }
        }
    }

    fun performAudioClick(position: Int, clickedMessage: Message, quotedRealMessage: Message? = null) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Both timers are cancelled first so that no tick left from an earlier playback
            // refreshes bubbles or starts auto-play while this click is handled.
            bgAutoPlayTimer?.cancel()
            frontPlayTimer?.cancel()
            clickedMessage.timeStamp ?: return@launch
            // Clicking the message that is already playing stops it and clears its state instead
            // of restarting it.
            if (clickedMessage.msgCrc == playingMessage?.msgCrc) {
                delay(60)
                AudioManager.stopAndReset()
                clickedMessage.voicePlaying = false
                quotedRealMessage?.voicePlaying = false
                // Refreshes from position to the end of the list with payload 9. With position 3
                // and itemCount 10, items 3 to 9 are refreshed (7 items).
                activity.adapter.notifyItemRangeChanged(position, activity.adapter.itemCount - position, 9)
                playingMessage = null
                playingRealQuotedMessage = null
                return@launch
            } else if (AudioManager.mediaPlayer?.isPlaying == true) {
                playingMessage?.let { playing ->
                    val playingPosition = activity.adapter.getPositionByTimeAndSenderCrc(playing)
                    delay(60)
                    AudioManager.stopAndReset()
                    playingMessage?.voicePlaying = false
                    playingRealQuotedMessage?.voicePlaying = false
                    activity.adapter.notifyItemRangeChanged(playingPosition, activity.adapter.itemCount - playingPosition, 9)
                    playingMessage = null
                    playingRealQuotedMessage = null
                }
            }
            val realQuotedMessageVoiceOffloadPath = clickedMessage.content?.dataAudio?.raw?.offloaded
            // A null file ends the click with no playback and no state change.
            var file: File? = FileCacheManager.getVoiceFile(clickedMessage.chat, realQuotedMessageVoiceOffloadPath)
            if (file == null) {
                return@launch
            } else if (!file.exists() || file.length() <= 0) {
                try {
                    file = withContext(Dispatchers.IO) {
                        clickedMessage.getMsgVoiceCache()
                    }
                } catch (ex: Exception) {
                    Timber.e(ex)
                }
            }
            Timber.d("message list bubble audio item clicked, path:" + file!!.absolutePath)
            if (file.exists() && file.length() > 0) {
                // Listeners are attached before preparation is started below, so the prepared
                // callback is in place when preparation finishes.
                AudioManager.initAudioPlayer()
                val mediaPlayer = AudioManager.mediaPlayer!!
                // On completion the player is reset and the flags are cleared. After a main-thread
                // delay the state is cleared and the auto-play window is opened.
                mediaPlayer.setOnCompletionListener {
                    AudioManager.stopAndReset()
                    frontPlayTimer?.cancel()
                    bgAutoPlayTimer?.cancel()
                    clickedMessage.voicePlaying = false
                    quotedRealMessage?.voicePlaying = false
                    activity.mainThreadDelay {
                        playingMessage = null
                        playingRealQuotedMessage = null
                        activity.adapter.notifyItemRangeChanged(position, activity.adapter.itemCount - position, 9)
                        // Window in which the next received voice message is played automatically
                        bgAutoPlayTimer = object : CountDownTimer(10000, 1000) {
                            // Auto-play fires only for messages not sent by SELF_ID and only for
                            // playback that is not a quoted message. Calling performAudioClick
                            // cancels this timer again.
                            override fun onTick(millisUntilFinished: Long) {
                                Timber.d("message audio timer thread[${Thread.currentThread().name}] tick[$millisUntilFinished]")
                                isBgAutoPlayOvertime = false
                                val sender = clickedMessage.sender
                                if (sender != null && sender == AppConstants.SELF_ID) {
                                    //do nothing
                                } else {
                                    if (quotedRealMessage == null){
                                        playNextAudio(clickedMessage)
                                    }
                                }
                            }

                            override fun onFinish() {
                                Timber.d("message audio timer thread[${Thread.currentThread().name}] finished")
                                isBgAutoPlayOvertime = true
                            }
                        }
                        bgAutoPlayTimer?.start()
                    }
                }
                // The playing state is assigned only here, so it stays null if preparation never
                // completes.
                mediaPlayer.setOnPreparedListener {
                    playingMessage = clickedMessage
                    playingRealQuotedMessage = quotedRealMessage
                    resetFrontTimer(clickedMessage, position, quotedRealMessage)
                    mediaPlayer.start()
                }
            }
            if (file.exists() && file.length() > 0) {
                // Preparation runs on IO. Start happens later in the prepared listener, on the
                // player's callback.
                withContext(Dispatchers.IO) {
                    AudioManager.prepareAudioPlayer(file!!.absolutePath)
                }
            }
        }
    }

    /**
     * Runs a timer for the message's metadata duration (0 if absent) that ticks every 200 ms. Each
     * tick copies AudioManager.remainMillSeconds into remainMs and refreshes with payload 8. A
     * 5000 ms clip gives about 25 ticks.
     */
    private fun resetFrontTimer(clickedMessage: Message, position: Int, quotedRealMessage: Message? = null) {
        val realQuotedMessageVoice = clickedMessage.content?.dataAudio
        val dur = realQuotedMessageVoice?.metadata?.duration ?: 0L
        frontPlayTimer?.cancel()
        frontPlayTimer = object : CountDownTimer(dur, 200) {
            override fun onTick(millisUntilFinished: Long) {
                // An active recording takes priority: playback stops, remainMs is zeroed and the
                // playing state is cleared.
                if (AudioManager.isRecording) {
                    Timber.d("Audio isRecording, so we don't play audio message")
                    clickedMessage.content?.dataAudio?.remainMs = 0
                    clickedMessage.voicePlaying = false
                    quotedRealMessage?.voicePlaying = false
                    activity.adapter.notifyItemRangeChanged(position, activity.adapter.itemCount - position, 9)
                    playingMessage = null
                    playingRealQuotedMessage = null
                    AudioManager.stopAndReset()
                    cancel()
                } else {
                    clickedMessage.voicePlaying = true
                    quotedRealMessage?.voicePlaying = true
                    val remainMillSeconds = AudioManager.remainMillSeconds
                    clickedMessage.content?.dataAudio?.remainMs = remainMillSeconds
                    quotedRealMessage?.content?.dataAudio?.remainMs = remainMillSeconds
                    Timber.d("voice playing timer tick remain [${millisUntilFinished}]ms, player remain[${remainMillSeconds}]ms")
                    activity.adapter.notifyItemRangeChanged(position, activity.adapter.itemCount - position, 8)
                    // Ends the timer early once the player reports no time left, even if the
                    // metadata duration has not elapsed.
                    if (remainMillSeconds <= 0) {
                        cancel()
                    }
                }
            }

            override fun onFinish() {}
        }
        frontPlayTimer?.start()
    }

    /**
     * Given RECORD_AUDIO, it arms the voice panel with this helper as finish listener and prepares
     * the recorder. Otherwise it requests the permission with request code 4.
     */
    fun performAudioLongClick() {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            activity.input.apply {
                voicePanel.apply {
                    mReady = true
                    audioFinishListener = activity.audioHelper
                    registerAudioCallback()
                }
            }
            AudioManager.prepareAudio()
        } else {
            EasyPermissions.requestPermissions(activity, "Send Audio needs permission", 4, Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * A null or empty path sends nothing; ms is passed through as the recorded length.
     */
    override fun onAudioRecordFinish(ms: Int, path: String?) {
        if (!TextUtils.isEmpty(path)) {
            MessageRepository.sendVoice(activity, activity.peerId, ms, path!!)
        }
    }

    /**
     * Stops the front timer and the player but leaves playingMessage and the background timer as
     * they are.
     */
    fun release() {
        frontPlayTimer?.cancel()
        AudioManager.stopAndReset()
    }

    /**
     * Does nothing unless the given message is the one playing, matched by msgCrc.
     */
    fun release(message: Message) {
        if (message.msgCrc != playingMessage?.msgCrc) return
        release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        activity.adapter.notifyDataSetChanged()
        playingMessage?.let {
            // The check also passes when mediaPlayer is null, since null != false. The UI timer
            // then resumes from the player's current remaining time.
            if (!AudioManager.isRecording && (AudioManager.mediaPlayer?.isPlaying != false)){
                val position = activity.adapter.getPositionByTimeAndSenderCrc(it)
                resetFrontTimer(it, position, playingRealQuotedMessage)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        // Only the UI timer and the voicePlaying flags are reset here. The player is not stopped,
        // so onStart can resume the display.
        frontPlayTimer?.cancel()
        activity.adapter.items.forEach {
            val item = it.item
            if (item is Message) {
                item.voicePlaying = false
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Stops the player, ends any auto-play window, then frees everything AudioManager holds.
        activity.audioHelper.release()
        bgAutoPlayTimer?.cancel()
        AudioManager.releaseAll()
    }

    init {
        // Registration here is what makes the annotated onStart/onStop/onDestroy hooks run for the
        // activity.
        activity.lifecycle.addObserver(this)
    }
}
