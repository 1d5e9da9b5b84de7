/*
 * Turns a strong shake into a toggle of master mode, with a short vibration as feedback. Each
 * sensor event passes through guards in order before anything changes: the app status, an active
 * debounce, an acceleration threshold and a page check. The shared isShaking flag blocks further
 * toggles until a main-thread callback clears it one second later.
 */
package com.jalberio.im.component.master

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Looper
import android.os.Vibrator

import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager

import kotlin.math.abs

import unnamed.LoginRepository

class ShakeListener : SensorEventListener {
    companion object {
        const val UPDATE_INTERVAL = 100
        /**
         * Lives in the companion, so the debounce is shared by every listener instance, not kept
         * per object.
         */
        var isShaking = false
    }

    var mLastX = 0f
    var mLastY = 0f
    var mLastZ = 0f
    var mLastUpdateTime: Long = 0

    override fun onSensorChanged(event: SensorEvent) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        if (isShaking) {
            return
        }

        val values = event.values

        val absX = abs(values[0])
        val absY = abs(values[1])
        val absZ = abs(values[2])
        val limit = 26f
        // A single axis above the limit is enough: values (3, -30, 5) give absY 30 > 26 and pass.
        if (!(absX > limit || absY > limit || absZ > limit)) {
            return
        }

        // Shaking only toggles master mode from the main page, or to leave master mode
        if ((LoginRepository.lastPageId != 2 || !MainActivity.isMainVisibleToUser()) && !WmApp.isNightModeSet) {
            return
        }
        isShaking = true
        vibrate(100)
        SettingRepository.toggleMasterMode()
        Handler(Looper.getMainLooper()).postDelayed({
            isShaking = false
        }, 1000)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    private fun vibrate(value: Long) {
        val vibrator = WmApp.appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(value)
    }
}
