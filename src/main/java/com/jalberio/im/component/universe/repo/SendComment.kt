/*
 * Sends a text comment to one entity through the native chat layer, optionally quoting a message,
 * then logs how long the call took and whether it succeeded. The killed-process check runs first.
 * Blank text shows a tip instead of sending. Failures are logged rather than thrown, so the caller
 * gets nothing back either way.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.showTip
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import app.res2.StringResourceIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 发送评论
 * @param input 评论内容
 * @param entityId 目标条目ID
 * @param quotedMessage 引用的消息
 */
internal suspend fun CoroutineScope.sendCommentIo(
    input: String,
    entityId: Int,
    quotedMessage: Message
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val normalContent = input.trim()
        // 判定不允许空文字
        if (normalContent.isEmpty()) {
            showTip(StringResourceIds.TEXT_IS_EMPTY)
            return
        }
        val startTime = System.currentTimeMillis()
        val result = NativeClassHolder.nativeClass()
            .osnChatSendText(
                intArrayOf(entityId),
                ChatParams.chatType,
                ChatConstants.chatSubType,
                -1,
                input.stringToUtf8Bytes(),
                0,
                quotedMessage.timeStamp ?: 0L,
                quotedMessage.msgCrc ?: 0L,
                quotedMessage.senderContact?.uid?.stringToUtf8Bytes() ?: byteArrayOf()
            )
        // A result of zero or more counts as success, and that outcome is only written to the log.
        val success = result.isNonNegative()
        Logger.d("doSendMsg(ms)=${(System.currentTimeMillis() - startTime)} , type:text, success:$success")
        // The caller resumes only after this 20 ms pause, so sends made one after another from one
        // coroutine are spaced at least 20 ms apart.
        delay(20L)
    } catch (exception: Exception) {
        exception.printStackTrace()
        Logger.f(exception.message ?: "")
    }
}
