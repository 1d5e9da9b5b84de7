/*
 * Turns post parts into a FeedDataPost JSON extension and hands it to the native
 * osnChatSendComplex call, which reports success as a Boolean through NOSDK_RET. History runs the
 * other way. Native osnFeedGetHistory bytes are decoded as UTF-8 JSON into Message objects, then
 * sorted, enriched with the feed's TTL, and trimmed to posts that have not expired. Outgoing posts
 * are serialized with the companion's own Moshi, while history is parsed with MessageRepository's.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import androidx.collection.LongSparseArray
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.message.data.FeedComparator
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.NOSDK_BYTES
import com.jalberio.im.component.utils.extension.NOSDK_RET
import com.jalberio.im.component.utils.extension.toTextUtf8
import com.jalberio.im.component.utils.extension.utf8Bytes
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import java.io.IOException
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// This file holds one part of the community feed repository: it sends complex
// posts and music and fetches and parses the community feed history. The members
// below are declared in the other parts and are used here:
//   fun fillDebugText(message: Message)
//   suspend fun getCommunityFeedPostTTL(feedId: Int): Long
//   suspend fun parseSingleFeedMessage(message: Message, ttl: Long)
class UniverseCommunityRepository {

    /**
     * Moves the native send onto Dispatchers.Default so a main-thread caller is not held up; the
     * arguments reach sendComplexVideoTask unchanged, only reordered, and its Boolean is returned.
     */
    suspend fun sendComplexMusic(
        feedId: IntArray?,
        postText: String?,
        postImgData: ComplexImgData?,
        videoFile: FeedDataFile?,
        location: ComplexLocationData?,
        compressedThumbBytes: ByteArray?,
        ttl: Int
    ): Boolean {
        return withContext(Dispatchers.Default) {
            sendComplexVideoTask(
                videoFile,
                postImgData,
                location,
                postText,
                compressedThumbBytes,
                feedId,
                ttl
            )
        } ?: false
    }

    /**
     * Sends only text and an optional location, with an empty thumbnail array. It calls native
     * code on the caller's own thread, which is why it is not a suspend function.
     */
    fun sendComplexPost(feedId: IntArray, postText: String, location: ComplexLocationData?, ttl: Int): Boolean {
        val postData = FeedDataPost(
            location = location,
            text = postText
        )
        val postExtension = moshi.adapter(FeedDataPost::class.java).toJson(postData)

        val sendResult = NOSDK_RET(
            NativeClassHolder.instance.osnChatSendComplex(
                feedId, ChatParams.value, ChatConstants.value, -1, postExtension.utf8Bytes(), ByteArray(0), IntArray(
                    0
                ), emptyArray(), ttl, 0L, 0L, ByteArray(0)
            )
        )

        Logger.debug("new post send complex result[${sendResult}]")
        return sendResult
    }

    /**
     * Fetches a historical list of community feed messages from the server.
     */
    @Throws(IOException::class)
    suspend fun fetchFeedHistory(
        feedId: Int,
        fromPid: Long,
        toPid: Long,
        direct: Int,
        fromTime: Long,
        toTime: Long,
        userIds: ByteArray?
    ): List<Message>? {
        // Returns before any native call. Null here, as for a rejected native result, means
        // nothing was fetched; an empty list instead means the JSON decoded to null.
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        val beforeTime = System.currentTimeMillis()


        val result = NativeClassHolder.instance.osnFeedGetHistory(feedId, fromPid, toPid, direct, fromTime, toTime, userIds)

        // Every timing log measures from beforeTime, so the three figures are cumulative rather
        // than per step.
        Logger.debug("time consume fetchFeedHistory -> osnFeedGetHistory : ${System.currentTimeMillis() - beforeTime}ms")
        // Only bytes accepted by NOSDK_BYTES go on to be decoded below.
        if (!NOSDK_BYTES(result)) {
            return null
        }


        // The TTL is looked up once per call and reused for every message in the loop.
        val ttl = getCommunityFeedPostTTL(feedId)
        Logger.debug("time consume fetchFeedHistory -> getCommunityFeedPostTTL : ${System.currentTimeMillis() - beforeTime}ms")

        Logger.verbose("feed post list json:${result?.toTextUtf8()}")

        // Parse the JSON string back into a list of Message objects
        val type = Types.newParameterizedType(List::class.java, Message::class.java)
        // Copied into a mutable list so Collections.sort can reorder it in place.
        var messageList = MessageRepository.moshi.adapter<List<Message>>(type)
            .fromJson(result!!.toTextUtf8())
            ?.toMutableList()
            ?: return emptyList()

        // Sorting comes before parsing and filtering, and filter keeps element order, so the
        // returned list stays in FeedComparator order.
        Collections.sort(messageList, FeedComparator)
        try {
            for (message in messageList) {
                // Called through the companion's instance rather than this; fillDebugText is
                // passed to ExtensionRunner.execute after each message is parsed.
                instance.parseSingleFeedMessage(message, ttl)
                ExtensionRunner.execute {
                    fillDebugText(message)
                }
            }
            // Keep only posts whose TTL has not yet expired
            messageList = messageList.filter {
                // A message is kept while timeStamp plus communityTTL is still in the future. With
                // timeStamp 1000 and communityTTL 500 it is kept at time 1400 and dropped at 1600.
                // A null timeStamp throws here.
                it.timeStamp!! + it.communityTTL > System.currentTimeMillis()
            } as MutableList<Message>
        } catch (e: Exception) {
            // Errors from parsing or filtering are logged and not rethrown. The method then
            // returns messageList as it stood, sorted but possibly not filtered, rather than null.
            Logger.error(e)
        }
        Logger.debug("time consume fetchFeedHistory -> parseList : ${System.currentTimeMillis() - beforeTime}ms")
        return messageList
    }

    // Builds the post from the given parts and sends it as a complex feed message.
    private fun sendComplexVideoTask(
        videoFile: FeedDataFile?,
        videoImgData: ComplexImgData?,
        locationData: ComplexLocationData?,
        postText: String?,
        compressedThumbBytes: ByteArray?,
        feedId: IntArray?,
        ttl: Int
    ): Boolean {
        // Image, file, location and text all go into one JSON extension. The thumbnail is sent as
        // a separate byte argument, replaced by an empty array when it is null.
        val postDataJson = moshi.adapter(FeedDataPost::class.java).toJson(
            FeedDataPost(
                imgData = videoImgData,
                fileData = videoFile,
                location = locationData,
                text = postText
            )
        )

        return NOSDK_RET(
            NativeClassHolder.instance.osnChatSendComplex(
                feedId, ChatParams.value, ChatConstants.value, -1, postDataJson.utf8Bytes(),
                compressedThumbBytes ?: ByteArray(0), IntArray(0), emptyArray(), ttl, 0L, 0L, ByteArray(0)
            )
        )
    }




    /**
     * instance is the single shared repository. moshi is used here only to serialize outgoing
     * posts.
     */
    companion object {
        val instance = UniverseCommunityRepository()
        private val moshi: Moshi = Moshi.Builder().build()
        private lateinit var cache: LongSparseArray<Any>
    }
}
