/*
 * Runs chat message work through MessageRepository and hands the results to the UI as LiveData:
 * loading the first page, converting a message to JSON, saving images, deleting, recalling and
 * marking as read. Each mutable holder is paired with a read-only LiveData that observers use.
 * Most repository calls run in viewModelScope on Dispatchers.IO, and results are set on
 * Dispatchers.Main. Before posting, the code checks AppStatusManager again and drops the result if
 * the process is reported killed. Multi-selection state is one ArrayList that is changed in place
 * and then set again so observers are notified.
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
import com.jalberio.im.component.utils.extension.canRecall

class MessageViewModel : ViewModel() {
    /**
     * Internal rather than private, so other code in the same module can set this value; the same
     * applies to the other internal holders.
     */
    internal val _moreMsgList = MutableLiveData<List<Message?>>()
    val moreMsgList: LiveData<List<Message?>> = _moreMsgList
    internal val _startMsgList = MutableLiveData<List<Message?>>()
    val startMsgList: LiveData<List<Message?>> = _startMsgList
    /**
     * The UI reads selection state from this holder; it stays null until the first message is
     * added.
     */
    private val _multiChosenMsgList = MutableLiveData<ArrayList<Message>>()
    val multiChosenMsgList: LiveData<ArrayList<Message>> = _multiChosenMsgList
    internal val _downloadResult = MutableLiveData<Boolean>()
    val downloadResult: LiveData<Boolean> = _downloadResult
    private val _deleteTimestamps = MutableLiveData<SparseArray<java.util.ArrayList<Message>>>()
    val deleteTimestamps: LiveData<SparseArray<java.util.ArrayList<Message>>> = _deleteTimestamps
    internal val _recallSingleItem = MutableLiveData<Message>()
    val recallSingleItem: LiveData<Message> = _recallSingleItem
    private val _deletedSingleItem = MutableLiveData<Message>()
    val deletedSingleItem: LiveData<Message> = _deletedSingleItem
    private val _isSelectMode = MutableLiveData<Boolean>()
    val isSelectMode: LiveData<Boolean> = _isSelectMode
    internal val _messageJson = MutableLiveData<String>()
    val messageJson: LiveData<String> = _messageJson

    // getMoreMessage: LoadMoreMessages.kt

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
        // Returns without launching anything when the app is invalid, so startMsgList keeps
        // whatever value it had before.
        if (AppStatusManager.isAppInvalid()) return
        viewModelScope.launch(Dispatchers.IO) {
            // Checked again inside the coroutine, because the state can change between the call
            // and the start of IO work.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The caller's timestamp is the reference point for these timing logs; for
                // example, if it was taken 50 ms earlier, this logs 50ms.
                Logger.d("message init time before consuming community active:[${System.currentTimeMillis() - timestamp}ms]")
                Logger.d("message init time after consuming community active:[${System.currentTimeMillis() - timestamp}ms]")
                // Requests at most 20 messages, with timestampFrom above timestampTo of 0; the
                // unnamed false argument is matched by position.
                val list = MessageRepository.fetchMessageList(
                    entityId,
                    timestampFrom = 1152921504606846975L,
                    timestampTo = 0L,
                    sizeLimit = 20,
                    false,
                    fromGroup = fromGroup,
                    fromUniverseCommunity = fromUniverseCommunity,
                    timeStamp = timestamp
                )
                Logger.d("message init time consume fetchMessageList:[${System.currentTimeMillis() - timestamp}ms]")
                // LiveData.setValue must run on the main thread, so the result is posted only
                // after switching dispatchers.
                withContext(Dispatchers.Main) {
                    // Checked again after the IO fetch, so a result is dropped if the process was
                    // reported killed while the fetch ran.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        Logger.d("message init time consume fetchMessageList mainDispatcher:[${System.currentTimeMillis() - timestamp}ms]")
                        _startMsgList.value = list
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                // Repository failures are logged and swallowed, and no value is posted, so
                // observers receive no failure signal.
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }

    /**
     * 把消息体转换成json
     */
    fun messageToJson(message: Message) {
        if (AppStatusManager.isAppInvalid()) return
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The JSON string produced here ends up in messageJson; empty input and nulls are
                // handled by the repository, not here.
                val result = MessageRepository.messageToJson(message)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        _messageJson.value = result
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }

    /**
     * 下载消息里的图片到本地
     */
    fun downloadMsgImageToGallery(offload: String) {
        // An empty offload is ignored; otherwise the work goes to the IO-side helper, with no
        // AppStatusManager check in this path.
        if (offload.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            downloadMsgImageToGalleryIo(offload)
        }
    }

    /**
     * 下载消息里的GIF图片到本地
     */
    fun downloadMsgGifImageToGallery(offload: String) {
        if (offload.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            downloadMsgGifImageToGalleryIo(offload)
        }
    }

    /**
     * Has no up-front isAppInvalid check like getStartMessage; only the process-killed check
     * guards the repository call.
     */
    fun deleteMessage(message: Message) {
        viewModelScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val deletedItem = MessageRepository.deleteMessage(message)
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        try {
                            // Observers get whatever message the repository returns as deleted,
                            // which may differ from the message passed in.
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
        // An empty array returns at once, and no update reaches deleteTimestamps.
        if (array.size() == 0) return
        viewModelScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val result = MessageRepository.deleteMessages(entityId, array)
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        try {
                            // The array returned by the repository replaces the previous value as
                            // a whole.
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
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // When the message can no longer be recalled, the user sees a timeout toast and
                // the repository is never called.
                if (!message.canRecall(isBlockedInCommunity)) {
                    showToast(StringResourceIds.TIME_OUT_FOR_UNSEND.getStringOrEmpty())
                    return@launch
                }
                // The repository identifies the message by session id, timestamp, CRC and uid
                // together.
                val recallMessage = MessageRepository.recallMessage(
                    sessionId = entityId,
                    timeStamp = message.timeStamp,
                    crc = message.msgCrc,
                    key = message.uid
                )
                withContext(Dispatchers.Main) {
                    // Unlike the other methods, the main-thread step has no process-killed check
                    // here; the repository result and the original message are both passed on.
                    recallMessageOnMain(recallMessage, message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }

    /**
     * Returns the stored list itself, so a caller that changes it alters selection state without
     * notifying observers.
     */
    fun getMultiChosenMessages(): java.util.ArrayList<Message>? {
        return _multiChosenMsgList.value
    }

    fun clearMultiChosenMessage() {
        if (_multiChosenMsgList.value != null) {
            // The list is cleared in place before the holder is set to null, so anyone still
            // holding it from getMultiChosenMessages sees it empty.
            val value = _multiChosenMsgList.value
            value?.clear()
            _multiChosenMsgList.value = null
        }
    }

    fun addMultiChosenMessage(message: Message) {
        val list = _multiChosenMsgList.value ?: arrayListOf()
        list.add(message)
        // Setting null and then the same list gives observers two updates, null and then the list.
        // Like every setValue call, this must run on the main thread.
        _multiChosenMsgList.value = null
        _multiChosenMsgList.value = list
    }

    fun removeMultiChosenMessage(message: Message) {
        val list = _multiChosenMsgList.value ?: arrayListOf()
        // Removal uses equals and takes out only the first match; a message that is not in the
        // list still causes a re-post.
        list.remove(message)
        _multiChosenMsgList.value = null
        _multiChosenMsgList.value = list
    }

    fun removeMultiChosenMessageCountdown(message: Message) {
        val list = _multiChosenMsgList.value ?: arrayListOf()
        // The hint toast appears only if the message was actually selected; otherwise the list is
        // re-posted unchanged.
        if (list.contains(message)) {
            list.remove(message)
            showToast(getStringOrEmpty(StringResourceIds.DISAPPEARING_MESSAGES_HINT))
        }
        _multiChosenMsgList.value = null
        _multiChosenMsgList.value = list
    }

    fun markAsRead(entityId: Int, time: Long) {
        // Runs on the caller's thread, with no dispatcher switch and no AppStatusManager check.
        MessageRepository.markAsRead(entityId, time)
    }
}
