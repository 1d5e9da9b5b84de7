// Stand-in for the Alritix Bluetooth-mesh library (not served): the location-services state the nearby chat needs.
package com.alritix.android.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

class LocationStatusManager(
    private val activity: Activity,
    private val context: Context,
    private val onLocationEnabled: () -> Unit,
    private val onLocationDisabled: (String) -> Unit,
) {
    /** The location services' state as it is now. */
    fun currentStatus(): LocationStatus {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        return when {
            manager == null -> LocationStatus.NOT_AVAILABLE
            manager.isLocationEnabled -> LocationStatus.ENABLED
            else -> LocationStatus.DISABLED
        }
    }

    fun isEnabled(): Boolean = currentStatus() == LocationStatus.ENABLED

    fun refresh() {
        if (isEnabled()) onLocationEnabled() else onLocationDisabled("Location services are off")
    }

    fun openSettings() {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
