/*
 * Sends a video file post the same way as the music block: the file goes at payload index 0,
 * preview bytes as an optional second payload, and the JSON of the FeedDataPost as the message
 * body. Here imgData is required, and its preview index is changed only under conditions. It
 * returns null when the process is killed or on any exception; otherwise it returns whether the
 * native call gave a non-negative value.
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
 * Send video file packet
 */
suspend fun sendComplexVideoBlock(
    fileData: FeedDataFile,
    imgData : ComplexImgData,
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
        // The preview index is only set when neither preview dimension is zero
        if(imgData.pre?.height != 0 && imgData.pre?.width != 0) {
            // A null pre passes the dimension check because null != 0, but it then falls to -1
            // here and is left alone. An index of -1 also stays -1, while 0 or more becomes 1.
            if((imgData.pre?.index ?: -1) >= 0)
                imgData.pre?.index = 1
        }
        data = FeedDataPost(imgData, fileData, locationData, bin)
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
        // The inner return leaves the function directly with the Boolean. Exceptions from
        // serialising or sending are caught below and turn into null.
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
