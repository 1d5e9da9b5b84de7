/*
 * Drives one call's audio through AudioManager and reports changes to one listener. create keeps
 * the application context. start switches to MODE_IN_COMMUNICATION, unmutes the microphone,
 * registers the proximity sensor if there is one and picks a device. stop restores the recorded
 * mode, speakerphone and mute states and drops the listener. Every device change passes through
 * selectAudioDevice, which checks the request against availableDevices and otherwise falls back to
 * preferredDevice: wired headset, then Bluetooth, then speaker or earpiece according to
 * defaultToSpeaker.
 */
package com.jalberio.im.component.voip.manager

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import logging.Logger

/**
 * Audio routing of a call: communication mode, speaker / earpiece / wired headset / Bluetooth,
 * microphone mute and the proximity sensor. [start] saves the device's audio state and [stop]
 * puts it back.
 */
class AppRTCAudioManager private constructor(
    private val context: Context,
    private val defaultToSpeaker: Boolean
) {
    enum class AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH }

    interface AudioDeviceListener {
        fun onAudioDeviceChanged(selectedAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>?)

        fun onProximitySensorChanged(near: Boolean?)
    }

    companion object {
        /**
         * The application context lets the manager keep its Context without holding an activity.
         */
        fun create(context: Context, defaultToSpeaker: Boolean): AppRTCAudioManager =
            AppRTCAudioManager(context.applicationContext, defaultToSpeaker)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Nullable cast: when no sensor service is returned, proximity handling is skipped.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var listener: AudioDeviceListener? = null
    /**
     * Guards start and stop, so a second start cannot overwrite the saved settings with in-call
     * values.
     */
    private var running = false
    private var savedMode = AudioManager.MODE_NORMAL
    private var savedSpeakerOn = false
    private var savedMicMute = false
    var selectedAudioDevice: AudioDevice? = null
        private set

    private val proximityListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // With maximumRange 5.0, a reading of 0.0 is near and 5.0 is far. An event with no
            // values counts as far.
            val near = event.values.isNotEmpty() && event.values[0] < event.sensor.maximumRange
            listener?.onProximitySensorChanged(near)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    fun start(audioDeviceListener: AudioDeviceListener) {
        if (running) return
        running = true
        listener = audioDeviceListener
        // The device's settings are recorded before any are changed, so stop can restore them.
        savedMode = audioManager.mode
        savedSpeakerOn = audioManager.isSpeakerphoneOn
        savedMicMute = audioManager.isMicrophoneMute
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // start always unmutes the microphone; the mute state from before the call comes back in
        // stop.
        setMicrophoneMute(false)
        sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)?.let {
            sensorManager.registerListener(proximityListener, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        selectAudioDevice(preferredDevice())
    }

    fun stop() {
        if (!running) return
        running = false
        sensorManager?.unregisterListener(proximityListener)
        audioManager.isSpeakerphoneOn = savedSpeakerOn
        audioManager.isMicrophoneMute = savedMicMute
        audioManager.mode = savedMode
        listener = null
        selectedAudioDevice = null
    }

    /** Puts the device back into communication mode, e.g. once a call started elsewhere is talking. */
    fun activate() {
        // Only the mode changes here; the running flag, the listener and the chosen device stay as
        // they were.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    /** Once talking, a voice call goes to a headset when one is plugged in, otherwise to the earpiece. */
    fun routeVoiceCall() {
        // Unlike preferredDevice, this does not consult defaultToSpeaker, so without a headset a
        // call on speaker moves to the earpiece.
        val available = availableDevices()
        selectAudioDevice(
            when {
                AudioDevice.WIRED_HEADSET in available -> AudioDevice.WIRED_HEADSET
                AudioDevice.BLUETOOTH in available -> AudioDevice.BLUETOOTH
                else -> AudioDevice.EARPIECE
            }
        )
    }

    fun selectAudioDevice(device: AudioDevice) {
        val available = availableDevices()
        // If BLUETOOTH is requested but no SCO output is present, preferredDevice decides instead:
        // a headset if one is plugged in, otherwise speaker or earpiece.
        val chosen = if (device in available) device else preferredDevice()
        // Speakerphone is the only route set directly. Choosing any other device only turns
        // speakerphone off.
        audioManager.isSpeakerphoneOn = chosen == AudioDevice.SPEAKER_PHONE
        selectedAudioDevice = chosen
        Logger.d("voip audio device selected[$chosen] available$available")
        // After stop the listener is null, so no callback is made.
        listener?.onAudioDeviceChanged(chosen, available)
    }

    fun setSpeakerphoneOn(on: Boolean) {
        selectAudioDevice(if (on) AudioDevice.SPEAKER_PHONE else AudioDevice.EARPIECE)
    }

    fun setMicrophoneMute(on: Boolean) {
        audioManager.isMicrophoneMute = on
    }

    fun isMicrophoneMute(): Boolean = audioManager.isMicrophoneMute

    private fun availableDevices(): Set<AudioDevice> {
        // Speaker and earpiece are always listed. The linked set keeps this order in the log and
        // in what the listener receives.
        val set = linkedSetOf(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE)
        for (info in audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            when (info.type) {
                // Wired headsets, wired headphones and USB headsets all count as WIRED_HEADSET.
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_HEADSET ->
                    set.add(AudioDevice.WIRED_HEADSET)
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> set.add(AudioDevice.BLUETOOTH)
            }
        }
        // When a headset is present, the earpiece is dropped, so setSpeakerphoneOn(false) asks for
        // EARPIECE, misses it and falls back to WIRED_HEADSET.
        if (AudioDevice.WIRED_HEADSET in set) set.remove(AudioDevice.EARPIECE)
        return set
    }

    private fun preferredDevice(): AudioDevice {
        val available = availableDevices()
        return when {
            AudioDevice.WIRED_HEADSET in available -> AudioDevice.WIRED_HEADSET
            AudioDevice.BLUETOOTH in available -> AudioDevice.BLUETOOTH
            defaultToSpeaker -> AudioDevice.SPEAKER_PHONE
            else -> AudioDevice.EARPIECE
        }
    }
}
