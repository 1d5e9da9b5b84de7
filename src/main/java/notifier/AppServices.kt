package notifier

import android.content.Context

/** Where the notification helpers find their builders. */
object AppServices {
    val notificationBuilders = NotificationBuilders()

    /** The application context, known once a notification was built. */
    @Volatile
    internal var context: Context? = null
}
