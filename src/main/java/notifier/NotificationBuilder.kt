/*
 * Builds and posts the app's notifications. A caller gets a NotificationBuilder from
 * NotificationBuilders.newBuilder, fills its parts through the block setters, then calls show,
 * which calls build and posts the result under the given id. build first creates both channels if
 * they are missing and records the application context in AppServices. buildNotification and the
 * line pruning in addLine read that context, so they do nothing until some notification has been
 * built. With a style set, show also posts a group summary whose lines live in a shared per-key
 * map in the companion. That map is pruned of keys whose summary is gone and is emptied by
 * clearAll.
 */
package notifier

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import app.res2.DrawableIds
import logging.Logger
import notifierconfig.NotificationActionBuilder
import notifierconfig.NotificationContent
import notifierconfig.NotificationStyleBuilder
import notifierconfig.RemoteViewsBuilder

/**
 * Builds one notification from its parts (action, content or messaging, style, custom view) and
 * posts it under an id; a later one with the same id replaces it.
 */
class NotificationBuilder(private val context: Context) {
    /**
     * Defaults to the messages channel; withChannel can point it at CHANNEL_VOIP instead, and
     * build creates both channels.
     */
    private var channelId = NotificationBuilders.CHANNEL_MESSAGES
    private val action = NotificationActionBuilder()
    /**
     * Holds one content kind only: content and messaging overwrite each other, and each call
     * starts from a fresh object, so values set by an earlier call of the same setter are dropped.
     */
    private var content: NotificationContent? = null
    private var style: NotificationStyleBuilder? = null
    private var custom: RemoteViewsBuilder? = null

    /**
     * Unlike the other parts, the action object is reused, so several action blocks add up on the
     * same instance.
     */
    fun action(block: (NotificationActionBuilder) -> Unit): NotificationBuilder = apply { block(action) }

    fun content(block: (NotificationContent.BasicContent) -> Unit): NotificationBuilder =
        apply { content = NotificationContent.BasicContent().also(block) }

    fun messaging(block: (NotificationContent.Messaging) -> Unit): NotificationBuilder =
        apply { content = NotificationContent.Messaging().also(block) }

    fun style(block: (NotificationStyleBuilder) -> Unit): NotificationBuilder =
        apply { style = NotificationStyleBuilder().also(block) }

    fun custom(block: (RemoteViewsBuilder) -> Unit): NotificationBuilder =
        apply { custom = RemoteViewsBuilder().also(block) }

    fun withChannel(channelId: String): NotificationBuilder = apply { this.channelId = channelId }

    /** The messages of the conversation notification now posted under [id], oldest first. */
    fun getMessagesForChat(id: Int?): List<NotificationCompat.MessagingStyle.Message> {
        // A null id, or no notification now posted under it, gives an empty list. So does a posted
        // notification without a messaging style, since the extraction then returns null.
        val posted = NotificationBuilders.activeNotification(context, id ?: return emptyList()) ?: return emptyList()
        return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted)?.messages?.toList()
            ?: emptyList()
    }

    fun build(): Notification {
        // Must come before the Builder is used: it makes sure the channel exists and records the
        // context the companion helpers need later.
        NotificationBuilders.ensureChannels(context)
        // Ongoing notifications are not auto-cancelled on tap; all others are removed when tapped.
        // The priority only matters on devices without channels.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(DrawableIds.ic_common_notification_logo_3)
            .setContentIntent(action.intent)
            .setAutoCancel(!action.ongoing)
            .setOngoing(action.ongoing)
            .setSilent(action.silent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        when (val c = content) {
            is NotificationContent.BasicContent -> {
                builder.setContentTitle(c.title).setContentText(c.text).setLargeIcon(c.largeIcon)
            }
            is NotificationContent.Messaging -> {
                // the helper's styles name the sender on each message; a title set by the style comes first
                val name = c.title?.takeIf { it.isNotEmpty() } ?: c.messages.lastOrNull()?.person?.name?.takeIf { it.isNotEmpty() } ?: " "
                val messaging = NotificationCompat.MessagingStyle(Person.Builder().setName(name).build())
                    .setConversationTitle(c.conversationTitle)
                    .setGroupConversation(c.conversationTitle != null)
                c.messages.forEach { messaging.addMessage(it) }
                builder.setStyle(messaging).setLargeIcon(c.largeIcon)
                // The collapsed view shows the conversation title, or without one the last
                // sender's name, plus the last message's text; with no messages both stay unset.
                c.messages.lastOrNull()?.let { builder.setContentTitle(c.conversationTitle ?: it.person?.name).setContentText(it.text) }
            }
            null -> Unit
        }
        // A custom view replaces any messaging style set above, because setStyle is called again
        // with the decorated custom style.
        custom?.customView?.let {
            builder.setCustomContentView(it).setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }
        // The style's content intent, when set, overrides the action's intent for the tap.
        style?.let { s ->
            builder.setGroup(s.groupKey)
            if (s.contentIntent != null) builder.setContentIntent(s.contentIntent)
        }
        return builder.build()
    }

    /**
     * Posts the notification under [id]. With a style, the chat's notifications are also summed
     * up under its group key: the count in the title and one line per message.
     */
    fun show(id: Int?): Notification? {
        // A null id builds and posts nothing, so the channels are not ensured either.
        val notificationId = id ?: return null
        return try {
            val notification = build()
            val manager = NotificationManagerCompat.from(context)
            manager.notify(notificationId, notification)
            style?.let { showSummary(manager, it) }
            notification
        } catch (e: SecurityException) {
            Logger.error("notification not allowed: ${e.message}")
            null
        }
    }

    private fun showSummary(manager: NotificationManagerCompat, s: NotificationStyleBuilder) {
        // Without a group key, no summary is posted.
        val key = s.groupKey ?: return
        // Appends this message's text (empty when null) and gets a copy of all lines under the
        // key, oldest first. For the third message of a chat this gives three lines,
        // titleProvider(3), and senderNameProvider called with 0, 1 and 2.
        val lines = NotificationBuilders.addLine(key, s.messageText?.toString().orEmpty())
        val inbox = NotificationCompat.InboxStyle()
        lines.forEachIndexed { index, line ->
            val sender = s.senderNameProvider?.invoke(index).orEmpty()
            // A missing or empty sender name shows the line on its own.
            inbox.addLine(if (sender.isEmpty()) line else "$sender: $line")
        }
        val title = s.titleProvider?.invoke(lines.size)
        inbox.setBigContentTitle(title)
        // The summary uses the same channel and is silent, so one message does not alert twice;
        // setGroupSummary makes it head the group.
        val summary = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(DrawableIds.ic_common_notification_logo_3)
            .setContentTitle(title)
            .setContentIntent(s.contentIntent ?: action.intent)
            .setStyle(inbox)
            .setGroup(key)
            .setGroupSummary(true)
            .setAutoCancel(true)
            .setSilent(true)
            .build()
        // The id comes only from the key, so each new message replaces that group's one summary.
        manager.notify(NotificationBuilders.summaryId(key), summary)
    }

    /** Removes every notification the app posted. */
    fun clearAll() {
        NotificationManagerCompat.from(context).cancelAll()
        // The lines are emptied as well, so the next summary counts from the first new message.
        NotificationBuilders.clearLines()
    }
}

/** Makes builders and reads back what is posted. */
class NotificationBuilders {
    /**
     * Builders keep the application context when there is one, so they do not hold an Activity.
     */
    fun newBuilder(context: Context): NotificationBuilder = NotificationBuilder(context.applicationContext ?: context)

    /** The notification now posted under [notificationId], or null when none is. */
    fun buildNotification(notificationId: Int): Notification? {
        // Null until a build has stored the context.
        val context = AppServices.context ?: return null
        return activeNotification(context, notificationId)
    }

    companion object {
        const val CHANNEL_MESSAGES = "messages"
        const val CHANNEL_VOIP = "voip"

        /**
         * The summary lines per group key. addLine and clearLines are synchronized on the
         * companion, and pruning runs inside addLine under the same lock.
         */
        private val lines = HashMap<String, MutableList<String>>()

        @Synchronized
        internal fun addLine(key: String, line: String): List<String> {
            // Drops keys whose summary is no longer posted. Example: the user dismissed the
            // summary, so the next message recreates the key with one line and the title reads
            // titleProvider(1).
            AppServices.context?.let { pruneLines(it) }
            return lines.getOrPut(key) { ArrayList() }.also { it.add(line) }.toList()
        }

        private fun pruneLines(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            // Only this app's currently posted notifications are listed.
            val active = manager.activeNotifications.map { it.id }.toSet()
            lines.keys.retainAll { summaryId(it) in active }
        }

        @Synchronized
        internal fun clearLines() = lines.clear()

        internal fun summaryId(key: String): Int = ("summary:$key").hashCode()

        internal fun activeNotification(context: Context, id: Int): Notification? {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return null
            return manager.activeNotifications.firstOrNull { it.id == id }?.notification
        }

        internal fun ensureChannels(context: Context) {
            AppServices.context = context.applicationContext ?: context
            val manager = NotificationManagerCompat.from(context)
            // Each channel is created only when it does not exist yet; both use high importance.
            if (manager.getNotificationChannel(CHANNEL_MESSAGES) == null) {
                manager.createNotificationChannel(
                    NotificationChannelCompat.Builder(CHANNEL_MESSAGES, NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName("Messages").build()
                )
            }
            if (manager.getNotificationChannel(CHANNEL_VOIP) == null) {
                manager.createNotificationChannel(
                    NotificationChannelCompat.Builder(CHANNEL_VOIP, NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName("Calls").build()
                )
            }
        }
    }
}
