package com.jalberio.im.component.message.model

import logging.Logger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res2.StringResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.canRecall
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each method runs its repository call on Dispatchers.IO inside viewModelScope, so the work ends
 * when the ViewModel is cleared, and hands the result back on Main.
 */
class MessageViewModel : ViewModel() {

    /**
     * Loads the first page of at most 20 messages. timestamp is both the base for the elapsed-time
     * logs and the messageTime sent to the fetch. On failure nothing is assigned and the error is
     * only logged.
     */
    fun getStartMessage(
        entityId: Int,
        timestamp: Long,
        fromGroup: Boolean = false,
        fromUniverseCommunity: Boolean = false
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The process-killed check runs here and again on Main, because the state can change
            // while the IO call is running.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                Logger.d("message init time before consuming community active:[${System.currentTimeMillis() - timestamp}ms]")
                Logger.d("message init time after consuming community active:[${System.currentTimeMillis() - timestamp}ms]")
                val list = MessageRepository.fetchMessageList(
                    entityId,
                    startFiledId = 1152921504606846975L,
                    minFiledId = 0L,
                    maxCount = 20,
                    false,
                    fromGroup = fromGroup,
                    fromUniverseCommunity = fromUniverseCommunity,
                    messageTime = timestamp
                )
                Logger.d("message init time consume fetchMessageList:[${System.currentTimeMillis() - timestamp}ms]")
                // The result is assigned on Main rather than from the IO thread.
                withContext(Dispatchers.Main) {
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
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }

    fun messageToJson(message: Message) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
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

    fun recallMessage(message: Message, isBlockedInCommunity: Boolean, entityId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Eligibility is checked before any request. If the message cannot be recalled, a
                // toast is shown and nothing is sent.
                if (!message.canRecall(isBlockedInCommunity)) {
                    showToast(StringResourceIds.TIME_OUT_FOR_UNSEND.getStringOrEmpty())
                    return@launch
                }
                val recallMessage = MessageRepository.recallMessage(
                    sessionId = entityId,
                    timeStamp = message.timeStamp,
                    crc = message.msgCrc,
                    key = message.uid
                )
                // An exception thrown by onRecallResult reaches the outer catch and is only
                // logged.
                withContext(Dispatchers.Main) {
                    onRecallResult(recallMessage, message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }
}
