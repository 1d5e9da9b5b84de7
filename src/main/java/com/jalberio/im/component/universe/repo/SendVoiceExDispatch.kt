/*
 * Sends a recorded AAC audio clip to the given entities through the native chat layer on the IO
 * dispatcher, and reads the whole file at path into memory. The result has three outcomes: null
 * when the process is killed or an exception is thrown, false when the app is invalid or
 * quotedMessage is null, and otherwise isNonNegative of the native result.
 */
package com.jalberio.im.component.universe.repo

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import logging.Logger
import java.io.File
import Peers.AudioConstants
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendVoiceExDispatch(
    quotedMessage: Message?,
    entityIds: IntArray,
    ms: Int,
    path: String,
    countdown: Int,
): Boolean? = withContext(Dispatchers.IO) {
    if (AppStatusManager.isProcessKilled()) {
        return@withContext null
    }
    return@withContext try {

        if (AppStatusManager.isAppInvalid()) return@withContext false

        // Inside run, timeStamp, msgCrc and senderContact are read from the quoted message, and
        // each falls back to 0 or empty bytes when it is null. A null quotedMessage skips the send
        // and yields false.
        quotedMessage?.run {
            System.currentTimeMillis()

            NativeClassHolder.instance.osnChatSendAudio(
                entityIds,
                ChatParams.CHAT_PARAM_PUBLIC,
                ChatConstants.CHAT_CATEGORY_FEED_COMM,
                -1,
                AudioConstants.CODEC_ID_AAC,
                ms,
                File(path).readBytes(),
                countdown,
                timeStamp ?: 0,
                msgCrc ?: 0,
                senderContact?.uid?.stringToUtf8Bytes() ?: byteArrayOf()
            )
        }?.isNonNegative() ?: false

    } catch (e: Exception) {

        e.printStackTrace()
        Logger.error(e.message ?: "")
        null

    }
}
