/*
 * Sends a text message that quotes an earlier message to each selected device, with one native
 * call per device. Each call carries the quoted message's timestamp, CRC and uid.
 */
package com.jalberio.im.component.message.model

import app.connection.ConnectionLookup
import app.res2.StringResourceIds
import com.jalberio.im.component.message.data.Message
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
 * 发送文本类消息
 * deviceIDs： 选中的设备Ids
 * text: 文本内容
 * quotedMessage: 引用的消息
 */
suspend fun CoroutineScope.sendTextEx(text: String, deviceIDs: IntArray, quotedMessage: Message) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        // Text that is empty after trimming shows a toast and is not sent.
        if (text.trim().isEmpty()) {
            showToast(StringResourceIds.TEXT_IS_EMPTY)
            return
        }
        // A null timestamp or CRC on the quoted message is sent as 0. Each call's success flag is
        // computed but not used, so a failed device does not stop the rest.
        deviceIDs.forEach { deviceID ->
            NativeClassHolder.instance.osnChatSendText(
                intArrayOf(deviceID),
                ChatParams.DEFAULT,
                ChatConstants.DEFAULT,
                -1,
                text.stringToUtf8Bytes(),
                ConnectionLookup.getConnection(deviceID)?.ttl ?: 0,
                quotedMessage.timeStamp ?: 0L,
                quotedMessage.msgCrc ?: 0L,
                quotedMessage.uid.stringToUtf8Bytes()
            ).isNonNegative()
        }
        // delay is a suspension point, so a cancelled scope shows up here as
        // CancellationException, which the first catch rethrows.
        delay(20L)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        // A null exception message is logged as an empty string.
        Logger.error(e.message ?: "")
    }
}
