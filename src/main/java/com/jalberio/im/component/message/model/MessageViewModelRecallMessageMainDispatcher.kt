/*
 * Hands a recall outcome to the UI: success sets the message as the single-item recall value,
 * failure shows the operation-failed notice, and any exception is logged rather than propagated.
 */
package com.jalberio.im.component.message.model

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.showOperationFailed
import logging.Logger

/**
 * Main-dispatcher part of recallMessage: publishes the recalled item or reports the failure.
 */
internal fun MessageViewModel.recallMessageOnMain(success: Boolean, message: Message) {
    if (AppStatusManager.isProcessKilled()) return

    try {
        if (success) {
            _recallSingleItem.value = message
        } else {
            showOperationFailed()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}
