// Stand-in for the Alritix Bluetooth-mesh library (not served): asks for the nearby chat's permissions.
package com.alritix.android.onboarding

import android.app.Activity
import androidx.core.app.ActivityCompat

class OnboardingCoordinator(
    private val activity: Activity,
    private val permissionManager: ThemeUtils,
    private val onAllPermissionsGranted: () -> Unit,
    private val onPermissionsFailed: (String) -> Unit,
) {
    /** Reports success when nothing is missing; otherwise asks for what is missing. */
    fun start() {
        val missing = permissionManager.getMissingPermissions()
        if (missing.isEmpty()) {
            onAllPermissionsGranted()
            return
        }
        if (!permissionManager.isFirstLaunch()) {
            onPermissionsFailed("Missing permissions: $missing")
        }
        permissionManager.markAsked()
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 0xA1
    }
}
