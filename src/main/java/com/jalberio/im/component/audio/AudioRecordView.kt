/*
 * A press-and-hold voice recording control. A touch-down puts the view into the recording state,
 * and AudioPlayer's start callback posts a message to a main-looper handler, which shows the
 * dialog and starts a background countdown thread. That thread removes 100 ms from a 30 s budget
 * per step, posting tick messages and a finish message at zero. Lifting the finger, once mReady is
 * true, either reports the elapsed milliseconds and AudioPlayer.filePath to audioFinishListener,
 * discards a cancelled take, or schedules a reset. AudioPlayer.instance.isEnabled is the shared
 * flag for a running session, and resetState clears it together with mReady and mTime.
 */
package com.jalberio.im.component.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import appcompat.widget.SkinCompatRelativeLayout
import logging.Logger
import app.res2.LayoutRes2
import com.jalberio.im.component.utils.DateFormatter
import recorder.AudioRecorderDialog
import java.util.Date

class AudioRecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : SkinCompatRelativeLayout(context, attrs), AudioPlayer.RecordingStartListener {
    var mReady = false
    var audioFinishListener: AudioFinishListener? = null

    fun setupAmplitudeListener() {
        // The listener is installed only if none is registered yet. The amplitude is scaled by 2,
        // 1.5 and 1.2 for the three waves and then truncated, so an amplitude of 10 gives 20, 15
        // and 12.
        if (AudioPlayer.amplitudeListener == null) {
            AudioPlayer.amplitudeListener = object : AudioPlayer.AmplitudeListener {
                override fun onAmplitude(amplitude: Double, position: Long) {
                    audioDialogManager.innerWave?.setAmplitudeRatio((2 * amplitude).toInt())
                    audioDialogManager.mediumWave?.setAmplitudeRatio((amplitude * 1.5).toInt())
                    audioDialogManager.outerWave?.setAmplitudeRatio((amplitude * 1.2).toInt())
                }
            }
        }
    }

    private val STATE_NORMAL = 1
    private val STATE_RECORDING = 2
    private val STATE_CANCEL = 3
    private var state = STATE_NORMAL
    /**
     * Remaining recording time in milliseconds, starting at 30000. The countdown thread decrements
     * it, and the main thread reads it and resets it.
     */
    private var mTime:Long = 30 * 1000

    /**
     * Slack above and below the view. A drag must pass it before the gesture counts as a cancel.
     */
    private val mSeperation = 50 //pixel

    /**
     * Volatile so the worker sees a replaced thread reference. A loop whose thread is no longer
     * countdownThread stops.
     */
    @Volatile
    private var countdownThread: Thread? = null

    var audioDialogManager = AudioRecorderDialog(context)

    private val startMessage = 0x110
    private val tickMessage = 0x111
    private val resetMessage = 0x112
    private val finishMessage = 0x113
    /**
     * Runs on the main looper, so every dialog update and recorder stop happens on the UI thread,
     * whichever thread posted the message.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == startMessage) {
                // Setting AudioPlayer.instance.isEnabled here keeps a repeated start message from launching
                // a second countdown thread.
                if (AudioPlayer.instance.isRecording && !AudioPlayer.instance.isEnabled) {
                    // Before the dialog is shown, its limit and label are reset to the full 30 s.
                    audioDialogManager.setMaxDuration(30 * 1000)
                    audioDialogManager.timeText?.text =
                        DateFormatter.format(Date(30 * 1000), DateFormatter.Template.STRING_MINUTE_SECOND)
                    audioDialogManager.showDialog()

                    AudioPlayer.instance.isEnabled = true
                    Logger.d("Audio dialog prepared")
                    val thread = Thread(recordRunnable)
                    countdownThread = thread
                    thread.start()
                } else {
                    return

                }
            } else if (msg.what == tickMessage) {
                audioDialogManager.updateTime(mTime)

            } else if (msg.what == resetMessage) {
                audioDialogManager.dismissDialog()
                audioDialogManager.updateTime(30 * 1000)
                audioDialogManager.timeText?.text =
                    DateFormatter.format(Date(30 * 1000), DateFormatter.Template.STRING_MINUTE_SECOND)

                // Turns the view back on after the short-press branch of ACTION_UP disabled it.
                isEnabled = true
                AudioPlayer.instance.stopRecorder()
                resetState()
            } else if (msg.what == finishMessage) {
                AudioPlayer.instance.stopRecorder()
                // Elapsed time is 30000 minus the time left. After a timeout mTime is 0, so the
                // listener gets 30000.
                val millis = (30 * 1000 - mTime).toInt()
                Logger.d("audio message handleMessage raw mill-seconds:$millis")
                if (audioFinishListener != null) {
                    audioFinishListener!!.onAudioRecordFinish(
                        millis,
                        AudioPlayer.filePath
                    )
                }

                audioDialogManager.dismissDialog()
                resetState()
            }
        }
    }

    private val recordRunnable = Runnable {
        while (AudioPlayer.instance.isEnabled) {
            try {
                Thread.sleep(100)
                // This is checked again after the sleep, because resetState or a new start may
                // have happened while the thread slept.
                if (Thread.currentThread() !== countdownThread || !AudioPlayer.instance.isEnabled) break
                mTime -= 100
                handler.sendEmptyMessage(tickMessage)
                // The countdown starts at 30000 and drops by exactly 100 per tick, so it reaches 0
                // after 300 ticks (30 s). The finish message is sent once, because its handler
                // clears AudioPlayer.instance.isEnabled and ends this loop.
                if (mTime == 0L) {
                    handler.sendEmptyMessage(finishMessage)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    override fun onRecordingStarted() {
        handler.sendEmptyMessage(startMessage)
    }

    public override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val x = event.x.toInt()
        val y = event.y.toInt()
        when(action) {
            // If a session is already active, the event is consumed and the state is left
            // unchanged.
            MotionEvent.ACTION_DOWN ->
                if (AudioPlayer.instance.isEnabled) {
                    return true
                } else {
                    setState(STATE_RECORDING)
                }

            MotionEvent.ACTION_MOVE ->                 //已经在录音了
                if (AudioPlayer.instance.isEnabled) {
                    if (isOutsideBounds(x, y)) {
                        setState(STATE_CANCEL)
                    } else {
                        setState(STATE_RECORDING)
                    }
                }

            MotionEvent.ACTION_UP -> {
                // Without mReady, a release only clears the state and never reports or discards
                // anything.
                if (!mReady) {
                    resetState()
                    return super.onTouchEvent(event)
                }
                //之前没有reset,就是录音时间没结束
                if (AudioPlayer.instance.isEnabled && mTime <= 30 * 1000 - 900) {
                    if (state == STATE_RECORDING) { //正常录制结束
                        audioDialogManager.dismissDialog()
                        AudioPlayer.instance.stopRecorder()
                        val millis = (30 * 1000 - mTime).toInt()
                        Logger.d("audio message onTouchEvent raw mill-seconds:$millis")
                        if (audioFinishListener != null) {
                            audioFinishListener!!.onAudioRecordFinish(
                                millis,
                                AudioPlayer.filePath
                            )
                        }
                    } else if (state == STATE_CANCEL) { //想要取消
                        cancelRecording()
                    }
                } else { //有可能是录制时间很短或者时间到了，这个时候域reset冲突了，所以要进行判断;
                    // This is the view's own isEnabled, not AudioPlayer.instance.isEnabled. The reset
                    // message turns it back on.
                    isEnabled = false
                    audioDialogManager.onPause()
                    AudioPlayer.instance.discardRecording()

                    // With zero delay, the reset still runs only after this touch handling
                    // returns, because it is queued on the main looper.
                    handler.sendEmptyMessageDelayed(resetMessage, 0)
                }
                // Runs on every release that gets past the mReady check. Clearing
                // AudioPlayer.instance.isEnabled here also ends the countdown loop.
                resetState()
            }
        }
        return super.onTouchEvent(event)
    }

    fun isOutsideBounds(x: Int, y: Int): Boolean {
        // x must stay within 0 to width, while y may go up to mSeperation past either edge. With a
        // height of 100, y = -60 is outside and y = 140 is inside.
        return x < 0 || x > width || y < -mSeperation || y > height + mSeperation
    }

    fun cancelRecording() {
        audioDialogManager.dismissDialog()
        AudioPlayer.instance.discardRecording()
    }

    fun resetState() {
        AudioPlayer.instance.isEnabled = false
        mReady = false
        mTime = (30 * 1000)
        setState(STATE_NORMAL)
    }

    fun setState(state: Int) {
        // Returning early for an unchanged state keeps repeated ACTION_MOVE events from calling
        // selectViews or deselectViews again.
        if (this.state == state) return
        this.state = state
        if (state == STATE_RECORDING) {
            // The dialog views are only deselected when a session is running, so entering the
            // recording state on touch-down leaves them alone.
            if (AudioPlayer.instance.isEnabled) audioDialogManager.deselectViews()
        } else if (state == STATE_CANCEL) {
            audioDialogManager.selectViews()
        } else if(state == STATE_NORMAL) {
            return
        }
    }

    interface AudioFinishListener {
        fun onAudioRecordFinish(mSecond: Int, filePath: String?)
    }

    /**
     * The layout is inflated first, then the view registers itself as AudioPlayer's start listener
     * and sets up the shared amplitude listener.
     */
    init {
        LayoutInflater.from(context).inflate(
            LayoutRes2.cus_audio_recorder_view,
            this
        )
        setup()
    }

    fun setup(){
        registerView()
        setupAmplitudeListener()
    }

    fun registerView() {
        AudioPlayer.startListener = this
    }

    /**
     * Registers again on attach, because detaching clears the registration.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerView()
    }

    override fun onDetachedFromWindow() {
        // The listener is cleared only if it still points to this view, so a view that registered
        // later stays registered.
        if (AudioPlayer.startListener === this) AudioPlayer.startListener = null
        super.onDetachedFromWindow()
    }
}
