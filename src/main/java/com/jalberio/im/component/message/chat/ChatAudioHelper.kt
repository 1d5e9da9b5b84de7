/*
 * Plays and records voice messages for one chat screen through the shared AudioPlayer singleton. A
 * bubble tap runs performAudioClick, which stops any current playback, finds or downloads the
 * voice file, and on prepare stores playingMessage and starts frontPlayTimer to push remaining
 * time into adapter rows. On completion it clears that state and starts bgAutoPlayTimer, whose
 * ticks call playNextAudio to continue through MessageAdapter.contactAudioMessageList. Lifecycle
 * callbacks cancel the row timer on stop, restart it on start and release everything on destroy. A
 * long press starts recording once RECORD_AUDIO is granted, and onAudioRecordFinish sends the
 * result through MessageRepository.
 */
package com.jalberio.im.component.message.chat

import android.Manifest
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import logging.Logger
import com.jalberio.im.component.audio.AudioPlayer
import com.jalberio.im.component.audio.AudioRecordView
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.downloadVoice
import com.jalberio.im.component.utils.extension.runDelayed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions
import Peers.AppConstants
import java.io.File

/**
 * Registers itself as an observer of the activity lifecycle on construction, so the ON_START,
 * ON_STOP and ON_DESTROY handlers below run without being called directly.
 */
class ChatAudioHelper(val activity: ChatActivity)
    : AudioRecordView.AudioFinishListener, LifecycleObserver {
    /**
     * Created only in the completion listener: it runs for 10 s with 1 s ticks, and each tick may
     * auto-play the following voice message.
     */
    var bgAutoPlayTimer: CountDownTimer? = null
    /**
     * Replaced by each resetFrontTimer call, which cancels the previous timer first, so at most
     * one is running.
     */
    var frontPlayTimer: CountDownTimer? = null
    private var lastClickedAudioBubble: View? = null
    /**
     * Set true when bgAutoPlayTimer runs out and back to false on each of its ticks; passed to
     * canRecord before auto-playing the next message.
     */
    var isBgAutoPlayOvertime = false
    /**
     * Set only in the prepared listener and cleared on toggle-off, completion, recording
     * interruption and release; its msgCrc decides whether a tap stops playback or starts it.
     */
    var playingMessage: Message? = null
    /**
     * Bubble that mirrors the playing message's flag and remaining time; null when playback was
     * not started from a quote.
     */
    var playingRealQuotedMessage: Message? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Stops playback only when the given message matches the playing message or its quoted copy;
     * otherwise it does nothing.
     */
    fun release(message: Message) {
        if (message.isSameMessage(playingMessage) || message.isSameMessage(playingRealQuotedMessage)) release()
    }

    /**
     * Releases through the activity's audioHelper, then cancels the auto-play timer and releases
     * the shared player itself.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        activity.audioHelper.release()
        bgAutoPlayTimer?.cancel()
        AudioPlayer.instance.release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        with(playingMessage) {
            if (this == null) return
            with(AudioPlayer.instance) {
                // restart the progress timer unless the player exists and is paused
                if (!isRecording() && getPlayer()?.isPlaying != false) {
                    val playing = playingMessage ?: return
                    val playingItemIndex = activity.adapter.getPositionByTimeAndSenderCrc(playing)
                    resetFrontTimer(playing, playingItemIndex, playingRealQuotedMessage)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        frontPlayTimer?.cancel()
        activity.adapter.items.forEach { wrapper ->
            (wrapper.item as? Message)?.isVoicePlaying = false
        }
    }

    /**
     * Finds the clicked message in contactAudioMessageList by msgCrc and plays the element after
     * it. For example, with [A, B, C], clicking B plays C; clicking C, or a message not in the
     * list, plays nothing. Playback also needs canRecord to return true for the current overtime
     * flag.
     */
    fun playNextAudio(clickedMessage: Message) {
        with(clickedMessage) {
            if (timeStamp == null) return
            with(MessageAdapter.contactAudioMessageList) {
                for (i in 0..this.lastIndex) {
                    if (msgCrc != this[i].msgCrc) continue
                    if (i >= this.lastIndex) return
                    val nextMessage = this[i + 1]
                    val position =
                            activity.adapter.getPositionByTimeAndSenderCrc(nextMessage)
                    if (AudioPlayer.instance.canRecord(isBgAutoPlayOvertime)) {
                        performAudioClick(position, nextMessage)
                    }
                    return
                }
            }
        }
    }

    /**
     * Runs for the metadata duration, with ticks every 500 ms. A 3000 ms clip gives about six
     * updates; a missing duration gives 0, so the timer ends at once and the empty onFinish does
     * nothing. It returns the new timer.
     */
    fun resetFrontTimer(clickedMessage: Message, position: Int,
                        quotedRealMessage: Message? = null): CountDownTimer {
        val audioTotalDuration = clickedMessage.content?.dataAudio?.metadata?.duration ?: 0L
        frontPlayTimer?.cancel()
        frontPlayTimer = object : CountDownTimer(audioTotalDuration, 500L) {
            override fun onTick(millisUntilFinished: Long) {
                val player = AudioPlayer.instance
                // If recording has started, playback is abandoned. The remaining time is zeroed
                // and every row from position to the end is refreshed with payload 10.
                if (player.isRecording()) {
                    Logger.d("Audio isRecording, so we don't play audio message")
                    clickedMessage.content?.dataAudio?.remainMs = 0L
                    clickedMessage.isVoicePlaying = false
                    quotedRealMessage?.isVoicePlaying = false
                    activity.adapter
                            .notifyItemRangeChanged(position,
                                    activity.adapter.itemCount - position,
                                    10)
                    playingMessage = null
                    playingRealQuotedMessage = null
                    player.stopPlayback()
                    this.cancel()
                    return
                }
                clickedMessage.isVoicePlaying = true
                quotedRealMessage?.isVoicePlaying = true
                // The bubble shows the player's own remaining time rather than
                // millisUntilFinished, so it follows real playback progress.
                val remaining = player.getRemainingTime()
                clickedMessage.content?.dataAudio?.remainMs = remaining
                quotedRealMessage?.content?.dataAudio?.remainMs = remaining
                Logger.d("voice playing timer tick remain [$millisUntilFinished]ms" +
                        ", player remain[$remaining]ms")
                activity.adapter.notifyItemChanged(
                        activity.adapter.getPositionByTimeAndSenderCrc(clickedMessage),
                        9
                )
                quotedRealMessage?.let {
                    activity.adapter.notifyItemChanged(
                            activity.adapter.getPositionByTimeAndSenderCrc(it),
                            9
                    )
                }
                // The timer stops as soon as the player reports no time left, even if the
                // countdown has not expired.
                if (remaining <= 0) cancel()
            }

            override fun onFinish() {
            }
        }
        frontPlayTimer?.start()
        return frontPlayTimer!!
    }

    /**
     * A null or empty path is ignored. Otherwise the clip of ms length is sent to activity.peerId.
     */
    override fun onAudioRecordFinish(ms: Int, path: String?) {
        if (TextUtils.isEmpty(path)) return
        MessageRepository.sendVoice(
                activity = activity,
                friendId = activity.peerId,
                timeLength = ms,
                audioPath = path!!
        )
    }

    /**
     * Launches on the main dispatcher in the activity's lifecycleScope and returns the Job. It
     * cancels both timers first, so a tap also stops any pending auto-play. Every exception is
     * logged rather than thrown.
     */
    fun performAudioClick(position: Int, clickedMessage: Message,
                          quotedRealMessage: Message? = null): Job {
        return activity.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                bgAutoPlayTimer?.cancel()
                frontPlayTimer?.cancel()
                if (clickedMessage.timeStamp == null) return@launch
                // A tap on the message that is already playing toggles it off. Its flags are
                // cleared and the row is refreshed.
                if (clickedMessage.msgCrc == playingMessage?.msgCrc) {
                    delay(60L)
                    AudioPlayer.instance.stopPlayback()
                    clickedMessage.isVoicePlaying = false
                    quotedRealMessage?.isVoicePlaying = false
                    activity.adapter.notifyItemChanged(
                            position, 10)
                    playingMessage = null
                    playingRealQuotedMessage = null
                    return@launch
                }

                with(AudioPlayer.instance) {
                    val oldPlayer = getPlayer()
                    val oldPlayingMessage = playingMessage
                    // A different message is still playing, so it is stopped and its row refreshed
                    // before the new file is loaded.
                    if (oldPlayer?.isPlaying == true && null != oldPlayingMessage) {
                        val oldPlayingAudioItemPosition =
                                activity.adapter.getPositionByTimeAndSenderCrc(oldPlayingMessage)
                        delay(60L)
                        stopPlayback()
                        playingMessage?.isVoicePlaying = false
                        playingRealQuotedMessage?.isVoicePlaying = false
                        activity.adapter.notifyItemChanged(oldPlayingAudioItemPosition,
                                10)
                        playingMessage = null
                        playingRealQuotedMessage = null
                    }

                    // here logic was stopped for old player
                    val rawName = clickedMessage.content?.dataAudio?.raw?.offloaded
                    // If there is no cache location, the tap is aborted. An absent or empty cached
                    // file is downloaded on the IO dispatcher. A download failure is only logged,
                    // and file keeps its earlier value.
                    var file: File? = FileCacheManager.getVoiceFile(clickedMessage.chat, rawName)
                            ?: return@launch
                    if (!(file!!.exists() && file!!.length() > 0L)) {
                        withContext(Dispatchers.IO) {
                            if (AppStatusManager.isProcessKilled()) return@withContext
                            try {
                                file = clickedMessage.downloadVoice()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.e(e.message ?: "")
                            }
                        }
                    }
                    val playPath = file!!
                    Logger.d("message list bubble audio item clicked, " +
                            "path:${playPath.absolutePath}")
                    // The completion and prepared listeners are installed only when the file
                    // exists and has content.
                    if (playPath.exists() && playPath.length() > 0) {
                        initPlayer()
                        val player = getPlayer()!!
                        // setOnCompletionListener should before start playing
                        player.setOnCompletionListener {
                            clickedMessage.isVoicePlaying = false
                            quotedRealMessage?.isVoicePlaying = false
                            stopPlayback()
                            frontPlayTimer?.cancel()
                            bgAutoPlayTimer?.cancel()
                            activity.runDelayed {
                                playingMessage = null
                                playingRealQuotedMessage = null
                                activity.adapter.notifyItemChanged(
                                        activity.adapter.getPositionByTimeAndSenderCrc(clickedMessage),
                                        10)
                                quotedRealMessage?.let {
                                    activity.adapter.notifyItemChanged(
                                            activity.adapter.getPositionByTimeAndSenderCrc(it),
                                            10)
                                }
                                // Each tick can auto-play the next message. Because
                                // performAudioClick cancels this timer first, the sequence moves
                                // on by one message per successful start, and it gives up after 10
                                // s.
                                bgAutoPlayTimer = object : CountDownTimer(10000L, 1000L) {
                                    override fun onFinish() {
                                        Logger.d("message audio timer thread[${Thread.currentThread().name}] finished")
                                        isBgAutoPlayOvertime = true
                                    }

                                    override fun onTick(millisUntilFinished: Long) {
                                        Logger.d("message audio timer thread[${Thread.currentThread().name}] tick[${millisUntilFinished}]")
                                        isBgAutoPlayOvertime = false
                                        if (clickedMessage.sender == AppConstants.selfId ||
                                                quotedRealMessage != null)
                                            return // 如果是自己发的语音消息or钩子被Click就不做下一条播放
                                        this@ChatAudioHelper.playNextAudio(clickedMessage)
                                    }
                                }
                                bgAutoPlayTimer?.start()
                            }
                        }
                        // setOnPreparedListener should before start playing too
                        player.setOnPreparedListener {
                            playingMessage = clickedMessage
                            playingRealQuotedMessage = quotedRealMessage
                            resetFrontTimer(clickedMessage, position, quotedRealMessage)
                            player.start()
                        }
                    }
                    // File playback is started on the IO dispatcher, and any error is logged.
                    withContext(Dispatchers.IO) {
                        if (!AppStatusManager.isProcessKilled()) {
                            try {
                                playFile(playPath.absolutePath)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.e(e.message ?: "")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }

    /**
     * With the permission granted, it readies the voice panel, makes the activity's audioHelper
     * its finish listener and starts recording on the shared player. Otherwise it asks for the
     * permission with request code 4.
     */
    fun performAudioLongClick() = with(activity) {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            binding.editBox.voicePanel.apply {
                mReady = true
                audioFinishListener = audioHelper
                setup()
                AudioPlayer.instance.startRecording()
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    "Send Audio needs permission", 4,
                    Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * Cancels both timers, clears the flags, refreshes both bubbles with payload 10, drops the
     * playback state and stops the shared player. This order still refreshes the rows before the
     * references are nulled.
     */
    fun release() {
        frontPlayTimer?.cancel()
        bgAutoPlayTimer?.cancel()
        playingMessage?.isVoicePlaying = false
        playingRealQuotedMessage?.isVoicePlaying = false
        playingMessage?.let {
            activity.adapter.notifyItemChanged(
                    activity.adapter.getPositionByTimeAndSenderCrc(it),
                    10)
        }
        playingRealQuotedMessage?.let {
            activity.adapter.notifyItemChanged(
                    activity.adapter.getPositionByTimeAndSenderCrc(it),
                    10)
        }
        playingMessage = null
        playingRealQuotedMessage = null
        AudioPlayer.instance.stopPlayback()
    }
}
