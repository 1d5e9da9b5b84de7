// Stand-in for the Alritix Bluetooth-mesh library (not served): the mesh radio is a device and is not rebuilt; this one starts no radio and reaches no peer.
package com.alritix.android.mesh

import android.content.Context
import com.alritix.android.ui.ChatViewModel

class BluetoothMeshService(private val context: Context) {
    var chatViewModel: ChatViewModel? = null
        private set
    var isRunning = false
        private set

    fun setChatViewModel(model: ChatViewModel?) {
        chatViewModel = model
    }

    fun startServices() {
        isRunning = true
    }

    fun stopServices() {
        isRunning = false
    }
}
