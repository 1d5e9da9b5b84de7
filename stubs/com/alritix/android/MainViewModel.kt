// Stand-in for the Alritix Bluetooth-mesh library (not served): the onboarding state of the nearby chat.
package com.alritix.android

import androidx.lifecycle.ViewModel
import com.alritix.android.onboarding.BatteryOptimizationStatus
import com.alritix.android.onboarding.BluetoothStatus
import com.alritix.android.onboarding.LocationStatus
import com.alritix.android.onboarding.OnboardingState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MainViewModel : ViewModel() {
    private val _onboardingState = MutableStateFlow(OnboardingState.CHECKING)
    val onboardingStateFlow: StateFlow<OnboardingState> = _onboardingState

    private val _bluetoothStatus = MutableStateFlow(BluetoothStatus.NOT_SUPPORTED)
    val bluetoothStatusFlow: StateFlow<BluetoothStatus> = _bluetoothStatus

    private val _locationStatus = MutableStateFlow(LocationStatus.NOT_AVAILABLE)
    val locationStatusFlow: StateFlow<LocationStatus> = _locationStatus

    private val _batteryOptimizationStatus = MutableStateFlow(BatteryOptimizationStatus.DISABLED)
    val batteryOptimizationStatusFlow: StateFlow<BatteryOptimizationStatus> = _batteryOptimizationStatus

    var bluetoothChecked = false
        private set
    var locationChecked = false
        private set
    var batteryOptimizationChecked = false
        private set
    var errorMessage = ""
        private set

    fun setOnboardingState(state: OnboardingState) {
        _onboardingState.value = state
    }

    fun setBluetoothStatus(status: BluetoothStatus) {
        _bluetoothStatus.value = status
    }

    fun setLocationStatus(status: LocationStatus) {
        _locationStatus.value = status
    }

    fun setBatteryOptimizationStatus(status: BatteryOptimizationStatus) {
        _batteryOptimizationStatus.value = status
    }

    fun setBluetoothChecked(checked: Boolean) {
        bluetoothChecked = checked
    }

    fun setLocationChecked(checked: Boolean) {
        locationChecked = checked
    }

    fun setBatteryOptimizationChecked(checked: Boolean) {
        batteryOptimizationChecked = checked
    }

    fun setErrorMessage(message: String) {
        errorMessage = message
    }
}
