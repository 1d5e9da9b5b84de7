/*
 * Manages shake detection and screen-off handling. The constructor fetches the sensor manager and
 * the default accelerometer. registerSensor and unregisterSensor attach and detach the
 * ShakeListener, and the registered flag keeps repeated calls from registering twice.
 * registerScreenListener installs a single ScreenListener whose screen-off callback toggles master
 * mode through SettingRepository when WmApp.isNightModeSet is true.
 */
package com.jalberio.im.component.application

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.jalberio.im.component.master.ShakeListener
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.ScreenListener

/**
 * Created from WmAppInitHelper after WmApp.appContext is set, because the constructor reads it.
 */
class WmMasterHelper {

    lateinit var sensorManager: SensorManager

    lateinit var shakeListener: ShakeListener

    lateinit var accelerometer: Sensor

    /**
     * True only between a registerSensor call and the next unregisterSensor call.
     */
    var registered = false

    /**
     * Null whenever no screen listener is active; registerScreenListener checks it to avoid
     * creating a second one.
     */
    private var screenListener: ScreenListener? = null

    init {
        initMasterMode()
    }

    private fun initMasterMode() {
        shakeListener = ShakeListener()
        sensorManager = WmApp.appContext.getSystemService(Context.SENSOR_SERVICE)
                as SensorManager

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    fun registerScreenListener() {
        // A call made while a listener already exists does nothing.
        if (screenListener == null) {
            screenListener = ScreenListener()
            screenListener!!.register(object : ScreenListener.ScreenStateListener {
                override fun onScreenOn() {

                }

                override fun onScreenOff() {
                    // Master mode is toggled on screen-off only when night mode is set; screen-on
                    // and user-present are ignored.
                    if (WmApp.isNightModeSet) {
                        SettingRepository.toggleMasterMode()
                    }
                }

                override fun onUserPresent() {

                }
            })
        }
    }

    fun unregisterScreenListener() {
        screenListener?.unregister()
        // Cleared so that a later registerScreenListener call builds a fresh listener.
        screenListener = null
    }

    fun registerSensor() {
        if (!registered) {
            // SENSOR_DELAY_UI delivers accelerometer events at the platform's UI update rate.
            sensorManager.registerListener(shakeListener, accelerometer,
                    SensorManager.SENSOR_DELAY_UI)
            registered = true
        }
    }

    fun unregisterSensor() {
        if (registered) {
            // Removing the listener without naming a sensor detaches it from every sensor it was
            // registered on.
            sensorManager.unregisterListener(shakeListener)
            registered = false
        }
    }
}
