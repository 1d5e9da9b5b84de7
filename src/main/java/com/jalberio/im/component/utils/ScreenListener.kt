/*
 * Forwards screen-on, screen-off and unlock broadcasts from one receiver on the application
 * context to a single listener. The listener field doubles as the registration flag. register
 * unregisters first, and unregister touches the receiver only while a listener is set, so repeated
 * calls do not unregister twice.
 */
package com.jalberio.im.component.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.jalberio.im.component.application.WmApp

/**
 * Reports the screen turning on or off and the user unlocking the device, from the system
 * broadcasts, while registered.
 */
class ScreenListener {

    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
        fun onUserPresent()
    }

    private var listener: ScreenStateListener? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> listener?.onScreenOn()
                Intent.ACTION_SCREEN_OFF -> listener?.onScreenOff()
                Intent.ACTION_USER_PRESENT -> listener?.onUserPresent()
            }
        }
    }

    fun register(listener: ScreenStateListener) {
        unregister()
        // The listener is set before registering, so a broadcast that arrives at once has a
        // listener to reach.
        this.listener = listener
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        // Registered on the application context, so the receiver outlives any activity until
        // unregister is called.
        WmApp.appContext.registerReceiver(receiver, filter)
    }

    fun unregister() {
        if (listener == null) return
        listener = null
        WmApp.appContext.unregisterReceiver(receiver)
    }
}
