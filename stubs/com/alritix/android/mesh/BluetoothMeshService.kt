// Stand-in for the Alritix Bluetooth-mesh library (not served): no radio here; the running services of this process are
// the mesh's peers, and a packet one of them sends reaches every other running one (two services play two devices).
package com.alritix.android.mesh

import android.content.Context
import com.alritix.android.protocol.AlritixPacket
import com.alritix.android.ui.ChatViewModel
import java.util.concurrent.CopyOnWriteArrayList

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
        if (this !in air) air.add(this)
    }

    fun stopServices() {
        isRunning = false
        air.remove(this)
    }

    /** Hands the packet to every other running service; false when this one is not running. */
    fun send(packet: AlritixPacket): Boolean {
        if (!isRunning) return false
        air.filter { it !== this }.forEach { it.chatViewModel?.onPacket(packet) }
        return true
    }

    private companion object {
        val air = CopyOnWriteArrayList<BluetoothMeshService>()
    }
}
