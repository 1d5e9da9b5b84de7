// Stand-in for the Alritix Bluetooth-mesh library (not served): the nearby chat's messages, sent to and received from
// the other peers of the mesh service, and handed on to the app's native core, which keeps them in the app's nearby chat.
package com.alritix.android.ui

import Peers.NativeClassHolder
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.alritix.android.mesh.BluetoothMeshService
import com.alritix.android.protocol.AlritixPacket
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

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
        val packet = AlritixPacket(AlritixPacket.MESSAGE, text.toByteArray(Charsets.UTF_8))
        handOn(packet, outgoing = true)
        meshService.send(packet)
    }

    /** A packet another peer sent: a message is added to the chat while joined. */
    fun onPacket(packet: AlritixPacket) {
        if (packet.type != AlritixPacket.MESSAGE || !joined) return
        _messages.value = _messages.value + String(packet.payload, Charsets.UTF_8)
        handOn(packet, outgoing = false)
    }

    /** The app's core keeps one copy per mesh message id, so a copy that comes back from another peer is dropped there. */
    private fun handOn(packet: AlritixPacket, outgoing: Boolean) {
        val json = JSONObject().put("msg_id", packet.id).put("content", String(packet.payload, Charsets.UTF_8)).put("outgoing", outgoing)
        NativeClassHolder.instance.osnAlritixOnMessage(json.toString().toByteArray(Charsets.UTF_8))
    }

    fun clearChatHistory() {
        _messages.value = emptyList()
    }

    fun leave() {
        joined = false
        meshService.stopServices()
    }
}
