/*
 * Holds the chat screen's message state as LiveData and starts message loading, JSON conversion,
 * image download, delete and recall work on the IO dispatcher. Load, JSON, download and recall
 * requests pass this view model to top-level helpers named with an Io suffix, while the delete
 * methods call MessageRepository themselves and switch to the main thread before publishing the
 * result. The multi-select state is one ArrayList that is changed in place and then set again, so
 * those methods must be called on the main thread. When AppStatusManager reports the process
 * killed, deletes do nothing, and their exceptions are logged rather than rethrown.
 */
package com.jalberio.im.component.message.model

import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import logging.Logger
import app.res2.StringResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageViewModel : ViewModel() {
    /**
     * Elements of these lists may be null, so observers must handle null entries.
     */
    private val _moreMsgList = MutableLiveData<List<Message?>>()
    val moreMsgList: LiveData<List<Message?>> = _moreMsgList
    private val _startMsgList = MutableLiveData<List<Message?>>()
    val startMsgList: LiveData<List<Message?>> = _startMsgList
    /**
     * The published ArrayList is the same instance that the add and remove methods change, so
     * every holder of it sees those changes.
     */
    private val _multiChosenMsgList = MutableLiveData<ArrayList<Message>>()
    val multiChosenMsgList: LiveData<ArrayList<Message>> = _multiChosenMsgList
    private val _downloadResult = MutableLiveData<Boolean>()
    val downloadResult: LiveData<Boolean> = _downloadResult
    private val _deleteTimestamps = MutableLiveData<SparseArray<java.util.ArrayList<Message>>>()
    val deleteTimestamps: LiveData<SparseArray<java.util.ArrayList<Message>>> = _deleteTimestamps
    private val _recallSingleItem = MutableLiveData<Message>()
    val recallSingleItem: LiveData<Message> = _recallSingleItem
    private val _deletedSingleItem = MutableLiveData<Message>()
    val deletedSingleItem: LiveData<Message> = _deletedSingleItem
    private val _isSelectMode = MutableLiveData<Boolean>()
    val isSelectMode: LiveData<Boolean> = _isSelectMode
    private val _messageJson = MutableLiveData<String>()
    val messageJson: LiveData<String> = _messageJson

    /** 加载更多消息 */
    fun getMoreMessage(
        entityId: Int,
        beginTime: Long,
        endTime: Long,
        maxNum: Int,
        mediaFilter: Boolean,
        fromGroup: Boolean = false,
        fromUniverseCommunity: Boolean = false
    ) {
        // Because the coroutine runs in viewModelScope, the load is cancelled when the view model
        // is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            getMoreMessageIo(
                entityId,
                beginTime,
                endTime,
                maxNum,
                mediaFilter,
                fromGroup,
                fromUniverseCommunity,
                this@MessageViewModel
            )
        }
    }

    /**
     * 获取起始消息
     * @param entityId 消息实体id
     * @param fromGroup 是否为群聊
     * @param fromUniverseCommunity 是否为银河社区
     * @param timestamp 起始消息的时间戳
     */
    fun getStartMessage(
        entityId: Int,
        fromGroup: Boolean = false,
        fromUniverseCommunity: Boolean = false,
        timestamp: Long
    ) {
        if (AppStatusManager.isAppInvalid()) return
        viewModelScope.launch(Dispatchers.IO) {
            getStartMessageIo(
                timestamp,
                entityId,
                fromGroup,
                fromUniverseCommunity,
                this@MessageViewModel
            )
        }
    }

    /**
     * 把消息体转换成json
     */
    fun messageToJson(message: Message) {
        if (AppStatusManager.isAppInvalid()) return
        viewModelScope.launch(Dispatchers.IO) {
            messageToJsonIo(message, this@MessageViewModel)
        }
    }

    /**
     * 下载消息里的图片到本地
     */
    fun downloadMsgImageToGallery(offload: String) {
        // An empty offload string starts no coroutine and publishes nothing to downloadResult.
        if (offload.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            downloadMsgImageToGalleryIo(offload, this@MessageViewModel)
        }
    }

    /**
     * 下载消息里的GIF图片到本地
     */
    fun downloadMsgGifImageToGallery(offload: String) {
        if (offload.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            downloadMsgGifImageToGalleryIo(offload, this@MessageViewModel)
        }
    }

    fun deleteMessage(message: Message) {
        viewModelScope.launch(Dispatchers.IO) {
            // The process state is checked here before the repository call and again after it on
            // the main thread, because it can change while the delete runs.
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val deletedItem = MessageRepository.deleteMessage(message)
                    // LiveData.value may only be set on the main thread, so the result is
                    // published from Dispatchers.Main.
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        try {
                            _deletedSingleItem.value = deletedItem
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    fun deleteMessages(entityId: Int, array: SparseArray<java.util.ArrayList<Message>>) {
        // An empty SparseArray returns at once, without launching a coroutine or touching the
        // repository.
        if (array.size() == 0) return
        viewModelScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val result = MessageRepository.deleteMessages(entityId, array)
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        try {
                            // Observers get the SparseArray returned by the repository, not the
                            // array that was passed in.
                            _deleteTimestamps.value = result
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    /**
     * 撤回消息
     */
    fun recallMessage(
        entityId: Int,
        message: Message,
        isBlockedInCommunity: Boolean = false
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            recallMessageIo(message, isBlockedInCommunity, entityId, this@MessageViewModel)
        }
    }

    /**
     * Returns the live list instance, not a copy, or null before the first selection and after
     * clearMultiChosenMessage.
     */
    fun getMultiChosenMessages(): java.util.ArrayList<Message>? {
        return _multiChosenMsgList.value
    }

    fun clearMultiChosenMessage() {
        if (_multiChosenMsgList.value != null) {
            val value = _multiChosenMsgList.value
            // Clearing in place also empties any reference handed out earlier by
            // getMultiChosenMessages.
            value?.clear()
            _multiChosenMsgList.value = null
        }
    }

    fun addMultiChosenMessage(message: Message) {
        val list = _multiChosenMsgList.value ?: arrayListOf()
        // Duplicates are not checked, so adding the same message twice stores it twice.
        list.add(message)
        // Active observers receive null and then the list, so they must accept a null value
        // between updates.
        _multiChosenMsgList.value = null
        _multiChosenMsgList.value = list
    }

    fun removeMultiChosenMessage(message: Message) {
        val list = _multiChosenMsgList.value ?: arrayListOf()
        // ArrayList.remove(Object) drops only the first element equal to the message and does
        // nothing if none matches.
        list.remove(message)
        _multiChosenMsgList.value = null
        _multiChosenMsgList.value = list
    }

    fun removeMultiChosenMessageCountdown(message: Message) {
        val list = _multiChosenMsgList.value ?: arrayListOf()
        // The hint toast shows only when the message was actually selected. For example, with [a,
        // b] selected, passing b removes it, shows the toast and publishes [a], while passing c
        // publishes [a, b] unchanged and shows no toast.
        if (list.contains(message)) {
            list.remove(message)
            showToast(getStringOrEmpty(StringResourceIds.DISAPPEARING_MESSAGES_HINT))
        }
        _multiChosenMsgList.value = null
        _multiChosenMsgList.value = list
    }

    fun markAsRead(entityId: Int, time: Long) {
        // This repository call runs on the caller's thread, with no coroutine and no process-state
        // check.
        MessageRepository.markAsRead(entityId, time)
    }
}
