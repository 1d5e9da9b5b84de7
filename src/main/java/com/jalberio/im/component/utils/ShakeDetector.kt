/*
 * Turns accelerometer readings into start, shake and stop callbacks for one listener. setListener
 * registers with the sensor manager and stop unregisters. shakeStart, lastStrong and reported
 * carry the state from one reading to the next.
 */
package com.jalberio.im.component.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.jalberio.im.component.application.WmApp
import kotlin.math.abs

/**
 * Listens to the accelerometer once a listener is set. A reading above the limit on any axis
 * starts a shake; a second such reading within a second of the start reports one shake; a second
 * without such readings ends it.
 */
class ShakeDetector : SensorEventListener {

    interface ShakeListener {
        fun onShake()
        fun onShakeStarted()
        fun onShakeStopped()
    }

    private val sensorManager = WmApp.appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var listener: ShakeListener? = null
    private var shakeStart = 0L
    private var lastStrong = 0L
    private var reported = false

    fun setListener(listener: ShakeListener) {
        // Drops any earlier listener and registration first, ending an open shake on that
        // listener.
        stop()
        this.listener = listener
        // Without an accelerometer nothing is registered, and the listener gets no callbacks.
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stop() {
        if (listener == null) return
        sensorManager.unregisterListener(this)
        if (shakeStart != 0L) listener?.onShakeStopped()
        shakeStart = 0L
        listener = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = System.currentTimeMillis()
        // Only the first three values, one per axis, are checked against LIMIT. Accelerometer
        // values include gravity.
        val strong = event.values.take(3).any { abs(it) > LIMIT }
        // Checked before the strength test, so a quiet reading can also end a shake. Example:
        // strong readings at 0 and 400 ms start a shake and report it, and any reading after 1400
        // ms stops it.
        if (shakeStart != 0L && now - lastStrong > WINDOW_MS) {
            shakeStart = 0L
            listener?.onShakeStopped()
        }
        if (!strong) return
        if (shakeStart == 0L) {
            shakeStart = now
            reported = false
            listener?.onShakeStarted()
        } else if (!reported && now - shakeStart <= WINDOW_MS) {
            reported = true
            listener?.onShake()
        }
        lastStrong = now
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    private companion object {
        const val LIMIT = 26f
        const val WINDOW_MS = 1000L
    }
}
