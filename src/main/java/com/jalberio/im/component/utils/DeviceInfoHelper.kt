package com.jalberio.im.component.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.util.Locale

class DeviceInfoHelper(val context: Context) {
    /**
     * Null when the setting has no value.
     */
    val name = Settings.Secure.getString(
        context.contentResolver,
        "bluetooth_name"
    )  // Bluetooth device name
    val model: String = getDeviceModel()  // Device model

    val hardware = Build.HARDWARE // The name of the hardware (from the kernel command line or /proc).
    val board = Build.BOARD // The name of the underlying board, like "goldfish".
    val bootloader = Build.BOOTLOADER // The system bootloader version number.
    val user = Build.USER // Android build user
    val host = Build.HOST // Android build host

    val version = Build.VERSION.RELEASE // The user-visible version string.
    val apiLevel: Int = Build.VERSION.SDK_INT // The user-visible SDK version of the framework
    val id = Build.ID  // Either a changelist number, or a label like "M4-rc20".
    val time: Long = Build.TIME  // Build time
    val fingerPrint = Build.FINGERPRINT // A string that uniquely identifies this build
    val display = Build.DISPLAY
    private fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Skips a repeated manufacturer: "acme" + "X1" gives "Acme X1", but model "acme x1" stays
        // "Acme x1".
        return capitalize(
            if (model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))) model
            else "$manufacturer $model"
        )
    }

    /**
     * Only the first character changes; an empty string is returned unchanged.
     */
    private fun capitalize(str: String): String {
        if (str.isNotEmpty()) {
            val first = str.first()
            if (Character.isLowerCase(first)) {
                return Character.toUpperCase(first).toString() + str.substring(1)
            }
        }
        return str
    }

    @Throws(IOException::class)
    fun getNativeCpuHardware() {
        // Logs the text after the first colon; contains(":") guarantees index 1 exists. Throws
        // IOException if the file can't be read.
        File("/proc/cpuinfo").forEachLine {
            if (it.contains("Hardware") && it.contains(":")) {
                Timber.d("cpu info:" + it.split(":")[1])
            }
        }
    }
}
