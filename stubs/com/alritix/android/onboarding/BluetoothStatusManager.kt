// Stand-in for the Alritix Bluetooth-mesh library (not served): the Bluetooth state the nearby chat needs.
package com.alritix.android.onboarding

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings

class BluetoothStatusManager(
    private val activity: Activity,
    private val context: Context,
    private val onBluetoothEnabled: () -> Unit,
    private val onBluetoothDisabled: (String) -> Unit,
) {
    /** The adapter's state as it is now. */
    fun currentStatus(): BluetoothStatus {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        return when {
            adapter == null -> BluetoothStatus.NOT_SUPPORTED
            adapter.isEnabled -> BluetoothStatus.ENABLED
            else -> BluetoothStatus.DISABLED
        }
    }

    fun isEnabled(): Boolean = currentStatus() == BluetoothStatus.ENABLED

    /** Reads the adapter again and tells the callbacks. */
    fun refresh() {
        when (currentStatus()) {
            BluetoothStatus.ENABLED -> onBluetoothEnabled()
            BluetoothStatus.DISABLED -> onBluetoothDisabled("Bluetooth is off")
            BluetoothStatus.NOT_SUPPORTED -> onBluetoothDisabled("Bluetooth is not supported on this device")
        }
    }

    fun openSettings() {
        activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }

    /** Follows the adapter's on/off changes; the caller unregisters the receiver. */
    fun registerReceiver(
        activity: Activity,
        manager: BluetoothStatusManager,
        onChange: (BluetoothStatus) -> Unit,
    ): BroadcastReceiver {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                onChange(
                    when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        BluetoothAdapter.STATE_ON -> BluetoothStatus.ENABLED
                        BluetoothAdapter.STATE_OFF -> BluetoothStatus.DISABLED
                        else -> return
                    }
                )
            }
        }
        activity.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        return receiver
    }
}
