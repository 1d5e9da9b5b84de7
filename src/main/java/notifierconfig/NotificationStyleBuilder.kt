package notifierconfig

import android.app.PendingIntent

/**
 * How notifications of one chat stack: they share a group key, and the summary shows the
 * number of messages through the title provider.
 */
class NotificationStyleBuilder {
    var groupKey: String? = null
        private set
    var contentIntent: PendingIntent? = null
        private set
    var messageText: CharSequence? = null
        private set
    var senderNameProvider: ((Int) -> String)? = null
        private set
    var titleProvider: ((Int) -> String)? = null
        private set

    fun setGroupKey(key: String?) {
        groupKey = key
    }

    fun setContentIntent(intent: PendingIntent?) {
        contentIntent = intent
    }

    fun setMessageText(text: CharSequence?) {
        messageText = text
    }

    fun setSenderNameProvider(provider: (Int) -> String) {
        senderNameProvider = provider
    }

    fun setTitleProvider(provider: (Int) -> String) {
        titleProvider = provider
    }
}
