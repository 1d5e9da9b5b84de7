// Stand-in for the Alritix Bluetooth-mesh library (not served): the nearby chat's messages, sent to and received from
// the other peers of the mesh service.
package com.alritix.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.alritix.android.mesh.BluetoothMeshService
import com.alritix.android.protocol.AlritixPacket
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ChatViewModel(
    application: Application,
    private val meshService: BluetoothMeshService,
) : AndroidViewModel(application) {
    private val _messages = MutableStateFlow<List<String>>(emptyList())
    val messages: StateFlow<List<String>> = _messages

    var joined = true
        private set

    fun sendMessage(text: String) {
        if (text.isBlank() || !joined) return
        _messages.value = _messages.value + text
        meshService.send(AlritixPacket(AlritixPacket.MESSAGE, text.toByteArray(Charsets.UTF_8)))
    }

    /** A packet another peer sent: a message is added to the chat while joined. */
    fun onPacket(packet: AlritixPacket) {
        if (packet.type != AlritixPacket.MESSAGE || !joined) return
        _messages.value = _messages.value + String(packet.payload, Charsets.UTF_8)
    }

    fun clearChatHistory() {
        _messages.value = emptyList()
    }

    fun leave() {
        joined = false
        meshService.stopServices()
    }
}
