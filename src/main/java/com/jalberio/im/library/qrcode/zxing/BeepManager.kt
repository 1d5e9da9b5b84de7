/*
 * Gives the feedback for a read code: a short tone at half volume on the music stream and a short
 * vibration, each switched on or off by its own flag.
 */
package com.jalberio.im.library.qrcode.zxing

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.Vibrator

/** The short beep and buzz that tell a code was read. */
class BeepManager(context: Context) {
    private val appContext = context.applicationContext
    var isPlayBeep = true
    var isVibrate = true

    fun playBeepSoundAndVibrate() {
        if (isPlayBeep) {
            val tone = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2)
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS)
            // Each call creates its own tone generator and releases it on the main thread once the
            // beep's length has passed.
            Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, BEEP_MS.toLong())
        }
        if (isVibrate) {
            (appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(VIBRATE_MS)
        }
    }

    private companion object {
        const val BEEP_MS = 150
        const val VIBRATE_MS = 200L
    }
}
