/*
 * Records voice clips to files in the app cache and plays voice files back, using one Android
 * MediaRecorder and one MediaPlayer. All state is held in static fields, reached through the
 * shared instance. While recording, a main-thread Handler polls the microphone level every 100 ms
 * and reports it to an optional listener. Callers run startRecording, then stopRecorder or
 * discardRecording, and call initPlayer before playFile. release tears down both sides and drops
 * the listeners.
 */
package com.jalberio.im.component.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalberio.im.component.application.WmApp;
import com.jalberio.im.component.utils.AppStatusManager;
import com.jalberio.im.component.utils.DateFormatter;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import logging.Logger;
import unnamed.LoginRepository;

public final class AudioPlayer {

    /**
     * Single shared instance; every instance method reads and writes the static fields below, so
     * all callers share one recorder and one player.
     */
    public static final AudioPlayer instance = new AudioPlayer();

    public static final int MAX_LEVEL = 8;

    /**
     * Bound to the main looper, so the amplitude polling loop and its listener callbacks run on
     * the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static MediaPlayer player;

    public static MediaRecorder recorder;

    /**
     * Absolute path of the file being recorded or last recorded; cleared only by discardRecording.
     */
    public static String filePath;

    public static boolean recording;
    /**
     * Only cleared by stopRecorder or set through setEnabled; nothing else in this class reads it.
     */
    public static boolean enabled;

    public static AudioPlayer.RecordingStartListener startListener;

    public static AudioPlayer.AmplitudeListener amplitudeListener;

    /**
     * Recordings go to a msg_voice folder under the app cache directory, which startRecording
     * creates on demand.
     */
    public static final String voiceDir = WmApp.Companion.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "msg_voice";

    /**
     * Epoch millis when recording began, used to report elapsed time with each amplitude sample.
     */
    public static long startTime = 0;

    public static final Runnable pollRunnable = AudioPlayer::pollMicStatus;

    public static void pollMicStatus() {
        instance.updateMicStatus();
    }

    /**
     * Does nothing once recording is false, which ends the polling loop. Otherwise it reports one
     * sample and reschedules itself. getMaxAmplitude returns the peak since the previous call, so
     * each sample covers roughly the last 100 ms.
     */
    public final void updateMicStatus() {
        if (!this.recording) {
            return;
        }
        Logger.d("Audio updateMicStatus");
        try {
            double ratio = Double.parseDouble(String.valueOf(recorder != null ? recorder.getMaxAmplitude() : 0));
            // Only peaks above 1 are reported, so log10 stays positive; a peak of 1000 gives 20 ×
            // 3 = 60 dB.
            if (ratio > (double) 1.0F) {
                double db = (double) 20L * Math.log10(ratio);
                AudioPlayer.AmplitudeListener listener = amplitudeListener;
                if (listener != null) {
                    listener.onAmplitude(db, System.currentTimeMillis() - startTime);
                }
            }
        } catch (Throwable ignored) {
        }

        // 录音期间每 100ms 轮询一次麦克风音量
        handler.postDelayed(pollRunnable, 100L);
    }

    /**
     * Requires initPlayer beforehand. Preparation is asynchronous, so starting playback depends on
     * an OnPrepared callback registered on the player elsewhere; failures are only logged.
     */
    public final void playFile(String voicePath) {
        try {
            MediaPlayer s = this.player;

            s.reset();
            s.setDataSource(voicePath);
            s.prepareAsync();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void stopPlayback() {
        MediaPlayer s = this.player;
        if (s != null) {
            s.stop();
            s.reset();
        }
    }

    /**
     * Stops the recorder first so the file is closed before it is deleted, then forgets the path.
     */
    public final void discardRecording() {
        this.stopRecorder();
        if (!TextUtils.isEmpty(this.filePath)) {
            new File(Objects.requireNonNull(this.filePath)).delete();
            this.filePath = null;
        }
    }

    /**
     * The name comes from the current time, so two recordings started within the same formatted
     * time unit would share a file name.
     */
    public final String generateFileName() {
        Date now = new Date(System.currentTimeMillis());
        String format = DateFormatter.format(now, DateFormatter.Template.STRING_WHOLE);
        return format + ".mp3";
    }

    public final void startRecording() {
        Logger.d("Audio prepareAudio");
        try {
            // Cleared up front so a failed setup never leaves the flag set from an earlier
            // session.
            this.recording = false;
            String format = this.generateFileName();
            if (!(new File(voiceDir)).exists()) {
                (new File(voiceDir)).mkdirs();
            }

            File file = new File(voiceDir, format);
            this.recorder = new MediaRecorder();
            this.filePath = file.getAbsolutePath();
            MediaRecorder s = this.recorder;
            if (s != null) {
                s.setOutputFile(file.getAbsolutePath());
                s.setAudioSource(1);
                s.setOutputFormat(6);
                s.setAudioEncoder(3);
                s.prepare();
                s.start();
                this.recording = true;
                // Runs only after recording is set true, otherwise the first poll would return at
                // once and the loop would never start.
                this.updateMicStatus();
                this.startTime = System.currentTimeMillis();
                RecordingStartListener listener = this.startListener;
                if (listener != null) {
                    listener.onRecordingStarted();
                }
            }

        } catch (IOException | IllegalStateException e) {
            Logger.error(e);
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
            }
        }
    }

    /**
     * Creates the player only once; later calls reuse it until releasePlayer nulls it.
     */
    public final void initPlayer() {
        if (this.player == null) {
            this.player = new MediaPlayer();
        }

    }

    /**
     * Returns the milliseconds left in the loaded clip, for example duration 15000 at position
     * 4000 gives 11000. It returns 0 with no player or when the duration exceeds 60000 ms.
     */
    public final long getRemainingTime() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer == null) {
            Logger.d("voice remain mediaPlayer is null");
            return 0;
        } else if (mediaPlayer.getDuration() > 60000L) {
            Logger.d("voice remain mediaPlayer is mediaPlayer!!.duration > MAX_MILLS*2");
            return 0;
        } else {
            MediaPlayer mp = this.player;
            if (mp != null) {

                int duration = mp.getDuration();
                mp = this.player;
                Logger.d("voice remain mediaPlayer let duration[" + duration + "], current[" + mp.getCurrentPosition() + "]");
                return (long) (mp.getDuration() - mp.getCurrentPosition());
            } else {
                Logger.d("voice remain mediaPlayer final remain 0");
                return 0;
            }
        }
    }

    /**
     * Stops only if playing, then releases and nulls the player; any error is printed and
     * swallowed.
     */
    public final void releasePlayer() {
        try {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer = this.player;

                mediaPlayer.stop();
            }

            mediaPlayer = this.player;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            this.player = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the flags and removes the pending poll first so no sample fires during teardown.
     * Listeners are then detached and the recorder is stopped and released.
     */
    public final void stopRecorder() {
        try {
            this.recording = false;
            this.enabled = false;
            handler.removeCallbacks(pollRunnable);
            MediaRecorder mediaRecorder = this.recorder;
            if (mediaRecorder != null) {
                mediaRecorder.setOnErrorListener(null);
            }
            mediaRecorder = this.recorder;
            if (mediaRecorder != null) {
                mediaRecorder.setOnInfoListener(null);
            }

            mediaRecorder = this.recorder;
            if (mediaRecorder != null) {
                mediaRecorder.setPreviewDisplay(null);
            }

            mediaRecorder = this.recorder;
            if (mediaRecorder != null) {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured.
                // It is caught here so release still runs.
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            mediaRecorder = this.recorder;
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }

            this.recorder = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public final void clearListeners() {
        this.startListener = null;
        this.amplitudeListener = null;
    }

    /**
     * Full shutdown order: polling off, recorder released, player released, listeners dropped.
     */
    public final void release() {
        handler.removeCallbacks(pollRunnable);
        this.stopRecorder();
        this.releasePlayer();
        this.clearListeners();
    }

    /**
     * true 可以
     * false 不可以
     */
    public final boolean canRecord(boolean isBePhoned) {
        // Traced: not in background, app valid and logged in gives true; in background with
        // isBePhoned false gives true; in background with isBePhoned true gives false. Not in
        // background but invalid or logged out gives false.
        if (AppStatusManager.INSTANCE.isInBackground() || AppStatusManager.INSTANCE.isAppInvalid() || !LoginRepository.INSTANCE.isLogin()) {
            if (!(AppStatusManager.INSTANCE.isInBackground() && !isBePhoned)) {
                return false;
            }
        }
        return true;
    }

    public final String getFilePath() {
        return this.filePath;
    }


    public final boolean isRecording() {
        return this.recording;
    }


    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final MediaPlayer getPlayer() {
        return this.player;
    }

    public final AudioPlayer.AmplitudeListener getAmplitudeListener() {
        return this.amplitudeListener;
    }

    public final void setAmplitudeListener(AudioPlayer.AmplitudeListener listener) {
        this.amplitudeListener = listener;
    }

    public final void setStartListener(AudioPlayer.RecordingStartListener listener) {
        this.startListener = listener;
    }


    public interface AmplitudeListener {
        /**
         * amplitude is in decibels (20·log10 of the peak); recordDurationMs is time since
         * startTime.
         */
        void onAmplitude(double amplitude, long recordDurationMs);
    }

    public interface RecordingStartListener {
        void onRecordingStarted();
    }
}
