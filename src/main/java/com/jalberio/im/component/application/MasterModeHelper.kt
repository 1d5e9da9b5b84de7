/*
 * Wraps two shake sources for master mode: an accelerometer listener registered with the system
 * SensorManager, and a ShakeDetector whose shake callback toggles master mode only while night
 * mode is set. The sensor manager and accelerometer are fetched at construction from
 * WmApp.appContext, so that context must already be set when the helper is built. isListening
 * keeps registration to one at a time, and a null shakeDetector means detection is off.
 */
package com.jalberio.im.component.application

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.ShakeDetector
import com.jalberio.im.component.master.ShakeListener

class MasterModeHelper {
    lateinit var sensorManager: SensorManager
    var accelerometer: Sensor? = null
    var shakeDetector: ShakeDetector? = null
    lateinit var shakeListener: ShakeListener
    var isListening = false

    init {
        initSensors()
    }

    fun initSensors() {
        shakeListener = ShakeListener()
        sensorManager = WmApp.appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    fun startListening() {
        // Does nothing on devices without an accelerometer (getDefaultSensor returned null) or
        // when already registered, so repeated calls never register the listener twice.
        if (accelerometer != null && !isListening) {
            sensorManager.registerListener(
                shakeListener,
                accelerometer,
                SensorManager.SENSOR_DELAY_UI
            )
            isListening = true
        }
    }

    fun stopListening() {
        if (isListening) {
            sensorManager.unregisterListener(shakeListener)
            isListening = false
        }
    }

    class ShakeMasterListener : ShakeDetector.ShakeListener {
        override fun onShake() {
            if (WmApp.isNightModeSet) {
                SettingRepository.toggleMasterMode()
            }
        }

        override fun onShakeStarted() {
        }

        override fun onShakeStopped() {
        }
    }

    /**
     * Created only when absent; stopShakeDetection clears the instance, so a later call creates a new one.
     */
    fun startShakeDetection() {
        if (shakeDetector == null) {
            shakeDetector = ShakeDetector()
            shakeDetector?.setListener(ShakeMasterListener())
        }
    }

    fun stopShakeDetection() {
        shakeDetector?.stop()
        shakeDetector = null
    }
}
