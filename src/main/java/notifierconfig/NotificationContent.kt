/*
 * Holds the visible part that NotificationBuilder.build reads. BasicContent gives a title, text
 * and large icon. Messaging gives messages for a MessagingStyle, an optional conversation title,
 * and the shared title and icon. Properties can only be changed through the setters, which the
 * builder's blocks call.
 */
package notifierconfig

import android.graphics.Bitmap
import androidx.core.app.NotificationCompat

/** The visible part of a notification: a plain one, or a conversation of messages. */
sealed class NotificationContent {
    /**
     * In Messaging this title is not shown directly: when non-empty, it names the style's user.
     */
    var title: CharSequence? = null
        private set
    var largeIcon: Bitmap? = null
        private set

    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    fun setLargeIcon(icon: Bitmap?) {
        largeIcon = icon
    }

    class BasicContent : NotificationContent() {
        var text: CharSequence? = null
            private set

        fun setText(text: CharSequence?) {
            this.text = text
        }
    }

    class Messaging : NotificationContent() {
        var conversationTitle: CharSequence? = null
            private set
        /**
         * build adds the messages in list order, so the last one gives the collapsed text.
         */
        var messages: List<NotificationCompat.MessagingStyle.Message> = emptyList()
            private set

        fun setConversationTitle(title: CharSequence?) {
            conversationTitle = title
        }

        fun setMessages(messages: List<NotificationCompat.MessagingStyle.Message>) {
            this.messages = messages
        }
    }
}
