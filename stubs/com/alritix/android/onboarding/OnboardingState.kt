// Stand-in for the Alritix Bluetooth-mesh library (not served): onboarding steps of the nearby chat.
package com.alritix.android.onboarding

enum class OnboardingState {
    CHECKING,
    BLUETOOTH_CHECK,
    LOCATION_CHECK,
    BATTERY_OPTIMIZATION_CHECK,
    PERMISSION_EXPLANATION,
    PERMISSION_REQUESTING,
    INITIALIZING,
    COMPLETE,
    ERROR,
}

enum class BluetoothStatus { ENABLED, DISABLED, NOT_SUPPORTED }

enum class LocationStatus { ENABLED, DISABLED, NOT_AVAILABLE }

enum class BatteryOptimizationStatus { ENABLED, DISABLED, NOT_SUPPORTED }
