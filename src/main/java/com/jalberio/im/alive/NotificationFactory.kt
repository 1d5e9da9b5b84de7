/*
 * Builds the notification that a keep-alive service runs under while transfers go on. It is
 * ongoing and silent, shows the app name and a background-activity notice, and tapping it opens
 * BootActivity.
 */
package com.jalberio.im.alive

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.jalberio.im.component.boot.BootActivity
import notifier.AppServices
import app.res2.StringResourceIds

/** The notification [KeepAliveService] runs under while transfers go on: tapping it opens the app. */
object NotificationFactory {
    fun build(context: Context): Notification {
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses any earlier PendingIntent of the
        // same intent instead of stacking new ones. FLAG_IMMUTABLE is needed because newer Android
        // versions require a mutability flag.
        val intent = PendingIntent.getActivity(
            context, 0, Intent(context, BootActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return AppServices.notificationBuilders.newBuilder(context)
            .action {
                it.setIntent(intent)
                // Ongoing keeps the user from swiping the notice away while the service is still
                // running.
                it.setOngoing(true)
                it.setSilent(true)
            }
            .content {
                it.setTitle(context.getString(StringResourceIds.APP_NAME))
                it.setText(context.getString(StringResourceIds.ANDROID_BACKGROUND_ACTIVE_NOTICE))
            }
            .build()
    }
}
