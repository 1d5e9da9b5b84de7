// Stand-in for Firebase Cloud Messaging (not served on Maven Central): a received push message, read from the extras of the intent that delivers it.
package com.google.firebase.messaging

import android.os.Bundle

/**
 * The sender is "from"; the notification part comes from the "gcm.notification.*" extras; every
 * other string extra not reserved by the service ("google.*", "gcm.*", "from", "collapse_key")
 * is a data pair.
 */
class RemoteMessage(private val bundle: Bundle) {
    val from: String? get() = bundle.getString("from")

    val data: MutableMap<String, String>
        get() {
            val map = LinkedHashMap<String, String>()
            for (key in bundle.keySet()) {
                if (key == "from" || key == "collapse_key" || key.startsWith("google.") || key.startsWith("gcm.")) continue
                val value = bundle.get(key) as? String ?: continue
                map[key] = value
            }
            return map
        }

    val notification: Notification?
        get() = if (bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body"))
            Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"))
        else null

    class Notification(val title: String?, val body: String?)
}
