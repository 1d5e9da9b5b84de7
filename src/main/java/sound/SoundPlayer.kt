/*
 * Plays a call sound from a Uri through the single MediaPlayer in player. play and stop are
 * synchronized on the instance, and play first stops and releases any earlier player.
 */
package sound

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import com.jalberio.im.component.application.WmApp
import logging.Logger

/**
 * Plays one call sound at a time (ringing, accepted, ended); a new sound stops the one playing.
 * [tag] names the owner in the log.
 */
class SoundPlayer(private val tag: String) {
    private var player: MediaPlayer? = null

    @Synchronized
    fun play(uri: Uri, loop: Boolean) {
        stop()
        try {
            player = MediaPlayer()
            player?.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                // prepare is synchronous and blocks the calling thread until the source is ready.
                setDataSource(WmApp.appContext, uri)
                isLooping = loop
                // A non-looping sound releases its player when it completes; a looping one plays
                // until stop is called.
                setOnCompletionListener { if (!loop) this@SoundPlayer.stop() }
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.error("$tag sound play failed: ${e.message}")
            player?.release()
            player = null
        }
    }

    @Synchronized
    fun stop() {
        player?.let {
            try {
                // Checking isPlaying can throw in some player states; catching it makes sure
                // release still runs.
                if (it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
                Logger.error("$tag sound stop failed: ${e.message}")
            }
            it.release()
        }
        player = null
    }
}
