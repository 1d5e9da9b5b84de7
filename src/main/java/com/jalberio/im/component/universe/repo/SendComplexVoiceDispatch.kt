/*
 * Sends a feed post that combines a file, a location and text to the given entities through the
 * native chat layer, on the Default dispatcher. The three parts are wrapped in a FeedDataPost,
 * serialized to JSON with the repository's shared Moshi instance, and sent as UTF-8 bytes together
 * with the file's realPath as a single FILE preview entry. The function returns null if the
 * process has been killed or if anything throws. Otherwise it returns isNonNegative of the native
 * result.
 */
package com.jalberio.im.component.universe.repo

import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import logging.Logger
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import Peers.PreviewFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendComplexVoiceDispatch(
    fileData: FeedDataFile,
    locationData: ComplexLocationData,
    text: String,
    entityIds: IntArray,
    countdown: Int,
): Boolean? = withContext(Dispatchers.Default) {
    // Only a killed process stops the send here. Unlike the other dispatch functions in this
    // package, no isAppInvalid check follows.
    if (AppStatusManager.isProcessKilled()) {
        return@withContext null
    }
    return@withContext try {
        val complex = FeedDataPost(
            file = fileData,
            location = locationData,
            text = text
        )

        val dataJson =
            UniverseCommunityRepository.moshi.adapter(FeedDataPost::class.java).toJson(complex)

        val res = NativeClassHolder.instance.osnChatSendComplex(
            entityIds,
            ChatParams.CHAT_PARAM_PUBLIC,
            ChatConstants.CHAT_CATEGORY_FEED_COMM,
            -1,
            dataJson.stringToUtf8Bytes(),
            ByteArray(0),
            intArrayOf(
                PreviewFlags.FILE
            ),
            arrayOf(fileData.realPath.stringToUtf8Bytes()),
            countdown,
            0,
            0,
            ByteArray(0)
        )
        res.isNonNegative()
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
        null
    }
}
