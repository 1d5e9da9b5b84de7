package alert

import android.net.Uri
import app.res2.RawRes2
import com.jalberio.im.component.application.WmApp
import sound.SoundPlayer

/**
 * The ringing of an incoming call, looped until [stop].
 */
object RingtonePlayer {
    private val player = SoundPlayer("RingtonePlayer")

    fun start() {
        player.play(Uri.parse("android.resource://" + WmApp.appContext.packageName + "/" + RawRes2.call_ringing), true)
    }

    fun stop() {
        player.stop()
    }
}
