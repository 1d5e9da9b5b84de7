package com.jalberio.im.component.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.squareup.moshi.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import Peers.CommunityTypeIds
import Peers.DeviceState
import Peers.NativeClassHolder

/**
 * The counts the main screen shows beside its tabs: unread greetings (connections tab), the
 * account's other devices (chat tab bubble), unread space messages and feed notifications
 * (universe tab dot), and the network state.
 */
class MainViewModel : ViewModel() {
    private val _downloadResult = MutableLiveData<Boolean>()
    val downloadResult: LiveData<Boolean> = _downloadResult

    private val _deviceCount = MutableLiveData<Int>()
    val deviceCount: LiveData<Int> = _deviceCount

    private val _systemData = MutableLiveData<SystemStatusData?>()
    val systemData: LiveData<SystemStatusData?> = _systemData

    /** Posts the count as "event_unread_greeting_message", which the tab badge and headers observe. */
    fun fetchUnreadGreetingsCount() {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val count = ConnectionRepository.getUnreadGreetingCount()
                LiveEventBus.get("event_unread_greeting_message", Int::class.javaObjectType).post(count)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /** Devices the account is logged in on, this one included; a logout request takes one out. */
    fun fetchDevicesCount() {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val devices = SettingRepository.fetchDevicesList() ?: return@launch
                _deviceCount.postValue(devices.count { it.state != DeviceState.LOGOUT_REQUESTED })
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    fun fetchMyDevices() {
        SettingRepository.fetchCurrentDevice()
        fetchDevicesCount()
    }

    fun fetchNetworkState() {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                _systemData.postValue(SettingRepository.fetchSystemStatusOnce())
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /** The counts again, when the chat tab shows. */
    fun refresh() {
        fetchUnreadGreetingsCount()
        fetchDevicesCount()
        fetchNetworkState()
    }

    /** Feed notifications stay in the core's list until they are cleaned, so any left are unread. */
    fun hasUnreadFeedNotification(): Boolean {
        if (AppStatusManager.isAppInvalid()) return false
        val bytes = NativeClassHolder.instance.osnFeedListNotification(Long.MAX_VALUE, 0L, 1)
        if (!bytes.hasNonNullBytes()) return false
        val json = bytes.bytesToString().trim()
        return json.startsWith("[") && json != "[]"
    }

    /** Unread messages of the spaces the user is in, muted ones left out. */
    fun fetchUnreadSpaceCount(): Long {
        if (AppStatusManager.isAppInvalid()) return 0L
        return try {
            val bytes = NativeClassHolder.instance.osnChatPopulateInfo(CommunityTypeIds.YOURS)
            if (!bytes.hasNonNullBytes()) return 0L
            val type = Types.newParameterizedType(List::class.java, Chat::class.java)
            val chats = MessageRepository.moshi.adapter<List<Chat>>(type).fromJson(bytes.bytesToString()) ?: return 0L
            chats.filter { !SettingRepository.getConversationMute(it.chatId ?: 0) }.sumOf { it.unreadCount ?: 0L }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            0L
        }
    }
}
