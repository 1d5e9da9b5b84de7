// Stand-in for the Alritix Bluetooth-mesh library (not served): the permission check of the nearby chat (the library ships it under this name).
package com.alritix.android.onboarding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** The runtime permissions the mesh needs, and whether the nearby chat was opened before. */
class ThemeUtils(private val context: Context) {
    private val prefs = context.getSharedPreferences("alritix_onboarding", Context.MODE_PRIVATE)

    fun requiredPermissions(): List<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
    } else {
        listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** True until the first permission request was made. */
    fun isFirstLaunch(): Boolean = !prefs.getBoolean("asked", false)

    fun markAsked() {
        prefs.edit().putBoolean("asked", true).apply()
    }

    fun getMissingPermissions(): List<String> =
        requiredPermissions().filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }

    fun hasAllPermissions(): Boolean = getMissingPermissions().isEmpty()
}
