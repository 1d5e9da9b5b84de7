/*
 * Sends a music file post through the native chat layer. The file is tagged as payload index 0 and
 * any preview as index 1, the FeedDataPost is serialised to JSON, and the file path plus optional
 * preview bytes are passed as payloads with matching flags. It returns null if the process is
 * marked killed or any step throws; otherwise it returns whether the native send gave a
 * non-negative result.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import Peers.PreviewFlags

/*
 * Send music file packet
 */
suspend fun sendComplexMusicBlock(
    fileData: FeedDataFile,
    imgData : ComplexImgData?,
    locationData : ComplexLocationData?,
    bin: String,
    rgb: ByteArray,
    ids:IntArray,
    expiration: Int,
): Boolean?{
    if(AppStatusManager.isProcessKilled()){
        return null
    }
    val data : FeedDataPost?
    val chatFlags: IntArray
    try {
        fileData.index = 0
        imgData?.pre?.index = 1
        data = FeedDataPost(imgData, fileData, locationData, bin)
        // The flag array has one entry per payload. Empty rgb gives [FILE_PATH] with only the path
        // payload, while non-empty rgb adds a 0 flag for the preview bytes sent as the second
        // payload.
        chatFlags = when {
            rgb.isEmpty() -> {
                intArrayOf(PreviewFlags.FILE_PATH)
            }
            else ->
                intArrayOf(PreviewFlags.FILE_PATH, 0)
        }

    }catch (e:Exception){
        e.printStackTrace()
        Logger.error(e.message ?: "")
        return null
    }
    return try {
        val payloads = if(rgb.isEmpty()){
            arrayOf(stringToUtf8Bytes(fileData.realPath))
        }else
            arrayOf(stringToUtf8Bytes(fileData.realPath), rgb)
        return NativeClassHolder.nativeClass().osnChatSendComplex(ids, ChatParams.CHAT_TYPE, ChatConstants.CONTENT_TYPE, -1,
            stringToUtf8Bytes(UniverseCommunityRepository.moshi.adapter(FeedDataPost::class.java).toJson(data)), byteArrayOf(), chatFlags,
            payloads, expiration, 0, 0, byteArrayOf())
            .isNonNegative()
    }catch (e:Exception){
        e.printStackTrace()
        Logger.error(e.message ?: "")
        null
    }
}
