/*
 * Handles voice messages through one shared MediaRecorder and one shared MediaPlayer. Recording
 * runs in this order: prepareAudio creates a file in the cache folder, starts the recorder and
 * then polls the microphone every 100 ms on the main looper until isPrepared turns false. Playback
 * needs initAudioPlayer first, then one of the prepare methods, then playAudio. releaseAll stops
 * polling, frees both media objects and clears both listeners, so callers must set their listeners
 * again after it.
 */
package com.jalberio.im.component.audio

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import java.io.File
import java.io.IOException
import java.util.Date
import kotlin.math.log10
import timber.log.Timber
import unnamed.LoginRepository

object AudioManager {

    var mediaPlayer: MediaPlayer? = null
    var mediaRecorder: MediaRecorder? = null
    /**
     * Voice files live in a msg_voice folder under the app cache directory, which prepareAudio
     * creates on first use.
     */
    private val dir: String = WmApp.appContext.cacheDir.absolutePath + File.separator + "msg_voice"
    private val mHandler = Handler(Looper.getMainLooper())

    interface AudioStateListener {
        fun wellPrepared()
    }

    interface AudioStatusUpdateListener {
        /**
         * 回调麦克风实时的音量，实现动画
         */
        fun onUpdate(decibels: Double, time: Long)
    }

    var audioStatusUpdateListener: AudioStatusUpdateListener? = null
    var audioStateListener: AudioStateListener? = null

    /**
     * 用于识别是否处于录音过程中
     */
    var isRecording = false
    private var startTime: Long = 0

    /**
     * 录音文件的路径地址
     */
    var mCurrentFilePath: String? = null

    var isPrepared = false

    private const val BASE = 1

    private const val SPACE = 100
    const val TOO_SHORT_CLOSE_DIALOG_DELAY: Long = 0
    const val TOO_SHORT_THRESHOLD = 900L
    const val AUTO_PLAY_NEXT_DELAY = 500L
    const val MAX_MILLS: Long = 30000
    const val MAX_SECONDS = 30
    /**
     * Reposts itself through mHandler inside updateMicStatus, which gives a polling loop that
     * releaseAll cancels with removeCallbacks.
     */
    private val mUpdateMicStatusTimer = Runnable {
        updateMicStatus()
    }

    /**
     * When the app is backgrounded, invalid or logged out, the next voice may play only if the app
     * is backgrounded and overtime is false; otherwise it is always allowed. For example,
     * background with overtime=false gives true, and foreground but logged out gives false.
     */
    fun nextVoiceAllowed(overtime: Boolean): Boolean {
        return if (AppStatusManager.isInBackground || AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return AppStatusManager.isInBackground && !overtime
        } else true
    }

    fun stopAndReset() {
        // Calling reset after stop returns the player to the idle state, so it can take a new data
        // source.
        mediaPlayer?.let {
            it.stop()
            it.reset()
        }
    }

    /**
     * 准备
     */
    fun prepareAudio() {
        Timber.d("Audio prepareAudio")
        try {
            // Cleared first so that a failed setup leaves isPrepared false, which also stops the
            // polling loop.
            isPrepared = false
            val fileName = generateFileName()
            if (!File(dir).exists()) {
                File(dir).mkdirs()
            }
            val file = File(dir, fileName)
            // A new recorder is built on every call, and any earlier one is replaced without being
            // released here.
            mediaRecorder = MediaRecorder()

            mCurrentFilePath = file.absolutePath
            if (mediaRecorder != null) {
                mediaRecorder?.setOutputFile(file.absolutePath)
                mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                mediaRecorder?.prepare()
                mediaRecorder?.start()
                // Set before updateMicStatus, which returns at once while this flag is false.
                isPrepared = true
                updateMicStatus()
                startTime = System.currentTimeMillis()
                audioStateListener?.wellPrepared()
            }
        } catch (e: RuntimeException) {
            // Includes the RuntimeException that start throws when the microphone is busy.
            Timber.e(e)
            // On any failure the recorder is released, and wellPrepared is not called.
            releaseAudioRecorder()
        } catch (e: IOException) {
            Timber.e(e)
            releaseAudioRecorder()
        }
    }

    /**
     * 定时器调用，回调录音时音量的大小
     */
    private fun updateMicStatus() {
        // Once the recorder is released, the loop ends here without posting again.
        if (!isPrepared) {
            return
        }
        Timber.d("Audio updateMicStatus")
        try {
            val ratio = (mediaRecorder?.maxAmplitude ?: 0).toString().toDouble()
            if (ratio > 1) {
                // Converts amplitude to decibels. An amplitude of 1000 gives 20 × 3 = 60. Values
                // of 1 or less are skipped, because log10 would be zero or negative.
                val db = 20 * log10(ratio)
                audioStatusUpdateListener?.onUpdate(db, System.currentTimeMillis() - startTime)
            }
        } catch (e: Throwable) {

        }
        // Polls again after SPACE, which is 100 ms.
        mHandler.postDelayed(mUpdateMicStatusTimer, SPACE.toLong())
    }

    /**
     * 根据当前时间生成录音文件的名称
     */
    fun generateFileName(): String {
        return DateFormatter.format(Date(System.currentTimeMillis()), DateFormatter.Template.STRING_WHOLE) + ".mp3"
    }


    fun releaseAudioRecorder() {
        try {
            isPrepared = false
            isRecording = false
            mediaRecorder?.setOnErrorListener(null)
            mediaRecorder?.setOnInfoListener(null)
            mediaRecorder?.setPreviewDisplay(null)
            // stop can throw if the recorder never started or captured nothing. It has its own
            // catch so that release and the null assignment still run.
            try {
                mediaRecorder?.stop()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            mediaRecorder?.release()
            mediaRecorder = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun releaseAll() {
        mHandler.removeCallbacks(mUpdateMicStatusTimer)
        releaseAudioRecorder()
        releaseAudioPlayer()
        releaseListener()
    }

    private fun releaseListener() {
        audioStateListener = null
        audioStatusUpdateListener = null
    }

    private fun releaseAudioPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Returns duration minus current position, so 20000 ms total at position 5000 gives 15000. It
     * returns 0 when there is no player or when the duration exceeds MAX_MILLS * 2, which is 60000
     * ms.
     */
    fun getRemainMillSeconds(): Long {
        return if (mediaPlayer == null) {
            Timber.d("voice remain mediaPlayer is null")
            0L
        } else if (mediaPlayer!!.duration > MAX_MILLS * 2) {
            Timber.d("voice remain mediaPlayer is mediaPlayer!!.duration > MAX_MILLS*2")

            0L
        } else {
            mediaPlayer?.let {
                Timber.d("voice remain mediaPlayer let duration[${it.duration}], current[${it.currentPosition}]")
                (it.duration - it.currentPosition).toLong()
            } ?: run {
                Timber.d("voice remain mediaPlayer final remain 0")

                0L
            }
        }
    }


    /**
     * Throws away the recording in progress by stopping the recorder and deleting its file, then
     * clears the path so it cannot be deleted or used again.
     */
    fun cancelAudioRecorder() {
        releaseAudioRecorder()
        if (!TextUtils.isEmpty(mCurrentFilePath)) {
            File(mCurrentFilePath!!).delete()
            mCurrentFilePath = null
        }
    }

    fun getDuration(): Int {
        return mediaPlayer?.duration ?: 0
    }

    fun initAudioPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }
    }

    fun prepareAudioPlaySync(path: String) {
        // Does nothing unless initAudioPlayer has already created the player. prepare blocks until
        // the source is ready, so playAudio can follow at once.
        mediaPlayer ?: return
        try {
            mediaPlayer!!.apply {
                reset()
                setDataSource(path)
                 prepare()
            }

        } catch (e: Exception) {
            Timber.e(e)
        }
    }



    /**
     * Prepares asynchronously, so the player is not ready when this returns. It depends on
     * initAudioPlayer having run, and any exception, including one from a missing player, is only
     * logged.
     */
    fun prepareAudioPlayer(path: String) {
        try {
            mediaPlayer!!.apply {
                reset()
                setDataSource(path)
                prepareAsync()
            }

        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Plays only after one of the prepare methods has brought the player to the prepared state.
     */
    fun playAudio() {
        mediaPlayer?.start()
    }
}
