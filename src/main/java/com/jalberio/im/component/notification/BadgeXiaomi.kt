/*
 * Sets a Xiaomi badge count by reflection: it reads the notification's extraNotification field and
 * invokes setMessageCount on that object with the count clamped to zero or more.
 */
package com.jalberio.im.component.notification

import android.app.Notification

object BadgeXiaomi {

    /**
     * 小米未读消息数量
     * @param number 未读消息数量
     * @param notification
     */
    fun setBadgeNumber(number: Int, notification: Notification?) {
        // Without a notification there is nothing to attach the count to, so the call does
        // nothing.
        if (notification == null) {
            return
        }
        // Any reflection failure, such as a missing field or method or denied access, is printed
        // and swallowed rather than thrown to the caller.
        try {
            val badgeCount = if (number < 0) 0 else number
            val miuiNotificationClass = notification.javaClass
            val miuiNotification = miuiNotificationClass.getDeclaredField(
                "extraNotification"
            )[notification]
            val method = miuiNotification.javaClass.getDeclaredMethod(
                "setMessageCount",
                Int::class.javaPrimitiveType
            )
            method.invoke(miuiNotification, badgeCount)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
