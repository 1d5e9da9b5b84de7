/*
 * Holds the chat-list screen's state and runs chat operations off the main thread, publishing
 * their outcomes through LiveData. fetchChatList loads the list on the IO dispatcher, then on the
 * main thread refreshes the repository cache, posts the total unread count on the
 * "event_unread_message" bus and may publish the list, while isLoading allows one fetch at a time.
 * deleteChat and archiveChat follow the same IO-then-main pattern, check
 * AppStatusManager.isProcessKilled before the work and again before publishing, and log failures
 * instead of rethrowing. insertTextImmediately writes two welcome texts through NativeClassHolder
 * on the calling thread and reports whether both succeeded.
 */
package com.jalberio.im.component.chat.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

import logging.Logger

import app.res2.StringResourceIds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import Peers.AppConstants
import Peers.ChatConstants
import Peers.ChatParams
import Peers.CommunityTypeIds
import Peers.NativeClassHolder

import unnamed.LoginRepository

class ChatViewModel : ViewModel() {
    /**
     * Guards fetchChatList against overlapping loads; it is set by the caller and always cleared
     * on Dispatchers.Main.
     */
    private var isLoading = false
    private val _chatList = MutableLiveData<List<Chat>>() //视图中的当前的聊天视图
    val chatList: LiveData<List<Chat>> get() = _chatList

    private val _deleteResult = MutableLiveData<Boolean>()
    val deleteResult: LiveData<Boolean> get() = _deleteResult

    private val _readResult = MutableLiveData<Boolean>()
    private val readResult: LiveData<Boolean> = _readResult

    private val _archiveResult = MutableLiveData<Boolean>()
    val archiveResult: LiveData<Boolean> get() = _archiveResult

    private val _insertResult = MutableLiveData<Boolean>()
    val insertResult: LiveData<Boolean> get() = _insertResult

    /** 获取聊天列表 */
    fun fetchChatList(updateUnreadOnly : Boolean) {
        // These early returns emit nothing, so observers keep whatever list they already had.
        if (AppStatusManager.isAppInvalid()) return
        if (!LoginRepository.isLogin) {
            return
        }
        // A call made while a fetch is running is dropped, not queued, so its updateUnreadOnly
        // value is lost.
        if(isLoading) return
        // Set before the coroutine starts so a second call arriving meanwhile is rejected; it is
        // cleared on the main thread when the coroutine finishes, whether or not it succeeded.
        isLoading = true // 设置加载状态
        viewModelScope.launch(Dispatchers.IO) {
            try {
            // Returning here still runs the finally block, so the flag is reset even when no fetch
            // happens.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val start = System.currentTimeMillis()
                val list = ChatListRepository.fetchChatListFromDeso(CommunityTypeIds.CHAT_LIST)
                Logger.d("time consume fetchChatList[${System.currentTimeMillis() - start}ms]")
                // The cache update and the LiveData write run on the main thread, because setting
                // value from any other thread throws.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        ChatListRepository.updateCacheChatList(list)
                        val totalUnread = ChatListRepository.getTotalUnreadMessage()
                        LiveEventBus
                            .get("event_unread_message", Long::class.javaObjectType)
                            .postDelay(totalUnread, 0L)
                        isLoading = false // 重置加载状态
                        // With updateUnreadOnly true, the cache and the unread badge count change
                        // but chatList is not emitted again.
                        if (!updateUnreadOnly) {
                            _chatList.value = list
                        }
                    }catch (e : Exception) {
                        e.printStackTrace()
                        Logger.f(e.message ?: "")
                    }
                }
            }catch (e : Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
            } finally {
                // NonCancellable lets the reset run even after viewModelScope is cancelled;
                // without it the context switch would throw and isLoading would stay true.
                withContext(NonCancellable + Dispatchers.Main) {
                    isLoading = false // 重置加载状态
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and publishes with postValue, so it may be called
     * from a background thread.
     */
    fun insertTextImmediately() {
        if (AppStatusManager.isAppInvalid()) return
        val sysWel = getStringOrEmpty(StringResourceIds.WELCOME1)
        val otherWel = getStringOrEmpty(StringResourceIds.WELCOME2_ANDROID)
        val entityId = NativeClassHolder
            .instance
            .osnChatGetEntityId(AppConstants.AppServicePublicKey)
        val sysInserted = NativeClassHolder.instance.osnChatInsertText(entityId,
            AppConstants.AppServicePublicKey,
            ChatParams.RequestType_Text,
            ChatConstants.IdentityTypeHtml,
            sysWel.stringToUtf8Bytes(),
            SettingRepository.getSystemCurrentTime()
        )
        // The second text is stamped 200 later than the first, e.g. 1000 becomes 1200, so its time
        // is after the first one's as long as the clock does not go backwards.
        val otherInserted = NativeClassHolder.instance.osnChatInsertText(entityId,
            AppConstants.AppServicePublicKey,
            ChatParams.RequestType_Text,
            ChatConstants.IdentityTypeHtml,
            otherWel.stringToUtf8Bytes(),
            200 + SettingRepository.getSystemCurrentTime()
        )
        // Both inserts are always attempted; the result is true only if both returned true.
        _insertResult.postValue(sysInserted && otherInserted)
    }

    /**
     * Delegates directly on the caller's thread, with no dispatcher switch and no result
     * published.
     */
    fun markAsRead(entityId: Int, time: Long) {
        MessageRepository.markAsRead(entityId,time)

    }

    /**
     * On an exception nothing is posted to deleteResult, so observers get a value only when the
     * repository call returns.
     */
    fun deleteChat(peerId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val result = ChatListRepository.delete(peerId)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        _deleteResult.value = result
                    }catch (e : Exception) {
                        e.printStackTrace()
                        Logger.f(e.message ?: "")
                    }
                }
            }catch (e : Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }

        }
    }

    /**
     * Same flow as deleteChat: the repository result goes to archiveResult, and failures are only
     * logged.
     */
    fun archiveChat(peerId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val result = ChatListRepository.archiveChat(peerId)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        _archiveResult.value = result
                    }
                    catch (e : Exception){
                        e.printStackTrace()
                        Logger.f(e.message ?: "")
                    }
                }
            }
            catch (e : Exception){
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }



    companion object {
        /** Messages a conversation loads first. */
        const val MESSAGE_FETCH_THRESHOLD = 40
    }

    fun clearAll() {
        // Uses value rather than postValue, so it must be called on the main thread.
        _chatList.value = arrayListOf()
    }

}
