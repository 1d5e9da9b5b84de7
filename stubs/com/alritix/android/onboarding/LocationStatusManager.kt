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
    private var status = LocationStatus.NOT_AVAILABLE

    fun currentStatus(): LocationStatus = status

    fun isEnabled(): Boolean = status == LocationStatus.ENABLED

    fun refresh() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        status = when {
            manager == null -> LocationStatus.NOT_AVAILABLE
            manager.isLocationEnabled -> LocationStatus.ENABLED
            else -> LocationStatus.DISABLED
        }
        if (status == LocationStatus.ENABLED) onLocationEnabled() else onLocationDisabled("Location services are off")
    }

    fun openSettings() {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
