/*
 * Sends a plain text message to each selected device, with one native call per device and no quote
 * data. The result of each call and the elapsed time are logged.
 */
package com.jalberio.im.component.message.model

import app.connection.ConnectionLookup
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder

/**
 * 发送 文本类消息
 * deviceIDs： 选中的设备Ids
 * text: 文本内容
 */
suspend fun CoroutineScope.sendText(text: String, deviceIDs: IntArray) {
    // Nothing is sent and no toast is shown while the process is reported killed.
    if (AppStatusManager.isProcessKilled()) return
    try {
        // Text that is only whitespace shows a toast and is not sent.
        if (text.trim().isEmpty()) {
            showToast(StringResourceIds.TEXT_IS_EMPTY)
            return
        }
        // This is taken once, so each log line shows the time since before the first send, and the
        // value grows across devices.
        val sendingTime = System.currentTimeMillis()
        // TTL comes from the device's connection, or 0 if there is none. The trailing 0, 0 and
        // empty array fill the quote fields that sendTextEx sets.
        deviceIDs.forEach { deviceID ->
            NativeClassHolder.instance.osnChatSendText(
                intArrayOf(deviceID),
                ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, text.stringToUtf8Bytes(),
                ConnectionLookup.getConnection(deviceID)?.ttl ?: 0, 0, 0, ByteArray(0)
            ).isNonNegative().apply {
                // A failed send is only logged here, and the other devices are still sent to.
                Logger.debug("send message [TEXT] result:$this time consuming[${System.currentTimeMillis() - sendingTime}ms]")
            }
        }
        delay(20L)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // CancellationException is rethrown above, so cancellation reaches the caller.
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
