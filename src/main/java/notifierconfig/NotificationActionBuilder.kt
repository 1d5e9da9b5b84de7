package notifierconfig

import android.app.PendingIntent

/** What a tap does and how the notification behaves: its intent, silent, ongoing. */
class NotificationActionBuilder {
    var intent: PendingIntent? = null
        private set
    var silent: Boolean = false
        private set
    var ongoing: Boolean = false
        private set

    fun setIntent(intent: PendingIntent?) {
        this.intent = intent
    }

    fun setSilent(silent: Boolean) {
        this.silent = silent
    }

    fun setOngoing(ongoing: Boolean) {
        this.ongoing = ongoing
    }
}
