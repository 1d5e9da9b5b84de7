/*
 * Reads device and build identifiers once, when a DeviceInfo is constructed: every property is set
 * from android.os.Build or secure settings at initialization and never refreshed.
 */
package com.jalberio.im.component.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

class DeviceInfo(
    private val context: Context,
) {
    /**
     * Above API S this is the Build.DEVICE codename; at S and below it reads the "bluetooth_name"
     * secure setting, which may be null.
     */
    val deviceName: String? =
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            Build.DEVICE
        } else {
            Settings.Secure.getString(context.contentResolver, "bluetooth_name")
        }

    private fun capitalizeFirst(text: String) = text.replaceFirstChar { if (it.isLowerCase()) it.uppercaseChar() else it }

    /**
     * Example: "Google" with "Pixel 7" gives "Google Pixel 7"; "samsung" with "samsung SM-G9"
     * matches case-insensitively and gives "Samsung SM-G9".
     */
    private fun buildModelName(): String = Build.MODEL.let { m ->
        Build.MANUFACTURER.let { mf ->
            // prefix the manufacturer unless the model already starts with it
            if (m.lowercase().startsWith(mf.lowercase())) {
                capitalizeFirst(m)
            } else {
                capitalizeFirst("$mf $m")
            }
        }
    }

    val model: String = buildModelName()
    val hardware: String = Build.HARDWARE
    val board: String = Build.BOARD
    val bootloader: String = Build.BOOTLOADER
    val user: String = Build.USER
    val host: String = Build.HOST
    val release: String = Build.VERSION.RELEASE
    val sdkInt: Int = Build.VERSION.SDK_INT
    val buildId: String = Build.ID
    val buildTime: Long = Build.TIME
    val fingerprint: String = Build.FINGERPRINT
    val display: String = Build.DISPLAY
}
