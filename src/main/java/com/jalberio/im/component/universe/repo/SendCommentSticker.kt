/*
 * Sends a sticker as a comment to one entity. The sticker's id, name and tags are wrapped in a
 * ComplexData object, serialised to JSON with the shared Moshi instance, and passed as UTF-8 bytes
 * to the native complex-message call along with the quoted message's timestamp, CRC and sender
 * uid. The function does nothing once the process is reported killed. Success or failure is only
 * logged. Unlike the text sender, coroutine cancellation is passed on while other exceptions are
 * swallowed.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.jalberio.im.component.message.data.ComplexData
import com.jalberio.im.component.message.data.ComplexStickerData
import com.jalberio.im.component.message.data.ComplexStickerMeta
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 发送贴纸评论
 * @param sticker 贴纸
 * @param entityId 目标条目ID
 * @param quotedMessage 引用的消息
 */
internal suspend fun CoroutineScope.sendCommentStickerIo(
    sticker: StickerQueryStickerInfo,
    entityId: Int,
    quotedMessage: Message
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        // Serialising or sending errors from this block reach the catch below and are logged;
        // cancellation, including during delay, is rethrown.
        run {
            // The payload takes only the sticker's id, name and tags, and the ComplexData type is
            // fixed at 5 for every sticker sent here.
            val json =
                MessageRepository.moshi.adapter(ComplexData::class.java).toJson(
                    ComplexData(
                        type = 5,
                        sticker = ComplexStickerData(
                            stickerId = sticker.stickerId,
                            meta = ComplexStickerMeta(
                                stickerName = sticker.stickerName,
                                tags = sticker.tags
                            )
                        )
                    )
                )
            val result = NativeClassHolder.nativeClass()
                .osnChatSendComplex(
                    intArrayOf(entityId),
                    ChatParams.chatType,
                    ChatConstants.chatSubType,
                    -1,
                    json.stringToUtf8Bytes(),
                    ByteArray(0),
                    IntArray(0),
                    arrayOf(),
                    0,
                    quotedMessage.timeStamp ?: 0L,
                    quotedMessage.msgCrc ?: 0L,
                    quotedMessage.senderContact?.uid?.stringToUtf8Bytes() ?: byteArrayOf()
                )
            // Any non-negative result counts as success. The caller is not told the outcome.
            val success = result.isNonNegative()
            Logger.d("send sticker result[$success]")
            delay(20L)
        }
    } catch (cancellation: CancellationException) {
        // CancellationException is a subclass of Exception, so without this branch the handler
        // below would swallow it and the cancelled coroutine would carry on.
        throw cancellation
    } catch (exception: Exception) {
        exception.printStackTrace()
        Logger.f(exception.message ?: "")
    }
}
