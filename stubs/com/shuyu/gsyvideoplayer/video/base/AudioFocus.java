// Stand-in for GSYVideoPlayer's audio focus handling: asks for and gives back music focus for one player.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocus {
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener focusListener;

    public AudioFocus(Context context, AudioManager.OnAudioFocusChangeListener focusListener) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.focusListener = focusListener;
    }

    /**
     * The audio manager, for volume.
     */
    public AudioManager f() {
        return audioManager;
    }

    /**
     * Asks for music focus.
     */
    public void j() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Gives focus back.
     */
    public void a() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
