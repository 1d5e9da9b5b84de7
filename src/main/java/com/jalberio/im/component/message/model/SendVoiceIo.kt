package com.jalberio.im.component.message.model

import Peers.AudioParams
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import logging.Logger
import app.connection.ConnectionLookup
import com.jalberio.im.component.utils.AppStatusManager
import java.io.File
import kotlinx.coroutines.delay

/**
 * Sends a recorded audio file to one entity through the native layer, passing its duration and the
 * connection ttl (0 if there is none). The whole file is read into memory. The send is skipped if
 * the process is marked as killed.
 */
suspend fun sendVoiceIo(entityId: Int, ms: Int, path: String) {
    if (!AppStatusManager.isProcessKilled()) {
        try {
            val headerVariablePart: Int = ConnectionLookup.getConnection(entityId)?.ttl ?: 0
            val ret = NativeClassHolder.instance.osnChatSendAudio(
                    intArrayOf(entityId),
                    ChatParams.value, ChatConstants.value, -1,
                    AudioParams.audioType, ms, File(path).readBytes(),
                    headerVariablePart, 0, 0, ByteArray(0))


            // The raw native return value is logged as-is.
            Logger.d(
                    "send message " +
                            "[AUDIO] " +
                            "duration:[$ms ms] " +
                            "result:$ret " +
                            "path[$path]"
            )

            // This pause happens only after a send that did not throw.
            delay(20)
        } catch (e: Exception) {
            // A read or native failure is logged and swallowed, so callers never see it.
            e.printStackTrace()
            Logger.w(e.message ?: "")
        }
    }
}
