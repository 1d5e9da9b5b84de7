// Stand-in for the Alritix Bluetooth-mesh library (not served): the nearby chat's messages; with no mesh radio they stay on this device.
package com.alritix.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.alritix.android.mesh.BluetoothMeshService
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
    }

    fun clearChatHistory() {
        _messages.value = emptyList()
    }

    fun leave() {
        joined = false
        meshService.stopServices()
    }
}
