/*
 * Routes notification updates to a badge helper chosen by the device manufacturer. The chosen
 * notifier is kept in a static field, so every instance shares it and the latest construction
 * decides it.
 */
package com.jalberio.im.component.notification

import android.app.Notification
import android.os.Build

class VendorNotificationHelper {
    init {
        when {
            // A Huawei or Xiaomi device overwrites the handler. Other manufacturers leave whatever
            // an earlier instance set, which is null if none was set.
            Build.MANUFACTURER.equals("Huawei", ignoreCase = true) -> handler = HuaweiNotifier()
            Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true) -> handler = XiaomiNotifier()
        }
    }

    fun showNotification(id: Int, notification: Notification?) {
        // Nothing happens when no vendor handler was chosen.
        handler?.showNotification(id, notification)
    }

    interface VendorNotifier {
        fun showNotification(id: Int, notification: Notification?)
    }

    inner class XiaomiNotifier : VendorNotifier {
        override fun showNotification(id: Int, notification: Notification?) {
            MiuiBadge.INSTANCE.updateCount(id, notification)
        }
    }

    inner class HuaweiNotifier : VendorNotifier {
        override fun showNotification(id: Int, notification: Notification?) {
            // Only the id is passed on here, and the notification is ignored.
            LauncherBadge.INSTANCE.updateBadge(id)
        }
    }

    companion object {
        @JvmField
        var handler: VendorNotifier? = null

        fun create(): VendorNotificationHelper {
            return VendorNotificationHelper()
        }
    }
}
