/*
 * Pairs an Android notification channel with an optional channel id.
 */
package com.jalberio.im.component.notification.data

import android.app.NotificationChannel

data class WmChannel(
    val channelId: String?,
    val channel: NotificationChannel
)
