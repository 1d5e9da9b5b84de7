/*
 * Bridges a native feed layer and app-side models: native calls return JSON bytes, which a shared
 * Moshi instance decodes into notification objects that are then passed one by one to
 * parseSingleFeedNotificationData. Notification lookups return null early when AppStatusManager
 * reports the app invalid or when the native result has no non-null bytes. Voice replies are
 * routed to one of several Main send calls. The route depends on whether the message's chat is the
 * signed-in user, what GroupListCache says about it, and the reply scope. Sending paths then store
 * the CRC list on the message row through updateIdList. Post detail loading builds one flat list
 * of parent comments, each followed by its paged child comments.
 */
package com.jalberio.im.component.universe.repo

import androidx.collection.LongSparseArray
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.jalberio.im.component.feed.data.FeedCommentNodeInfo
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import Peers.NativeClassHolder

object UniverseCommunityRepository {

    /**
     * Moshi consults added factories in the order they were added and before its built-in
     * adapters. KotlinJsonAdapterFactory is therefore asked first, and
     * Main.SerializeAdapterFactory only sees types it declines.
     */
    val moshi: Moshi =
        Moshi.Builder().apply {
            add(KotlinJsonAdapterFactory())
            add(Main.SerializeAdapterFactory())
        }.build()

    val cache = LongSparseArray<Any>()

    /**
     * Looks up the notification tied to one message by its chat, timestamp and CRC. Each of these
     * must be non-null, or the !! throws NullPointerException before the native call is made.
     */
    suspend fun fetchNotificationByMsg(message: Message): FeedNotificationData? {
        if (AppStatusManager.isAppInvalid()) return null

        val result =
            NativeClassHolder.nativeClass().osnFeedGetNotification(
                message.chat!!,
                message.timeStamp!!,
                message.msgCrc!!,
                0,
                0,
                null
            )
        // Empty or all-null bytes are treated as not found, so null is returned instead of
        // parsing.
        if (!result.hasNonNullBytes()) {
            return null
        }

        Logger.debug("new notification:" + result.bytesToString())

        val jsonAdapter = moshi.adapter(FeedNotificationData::class.java)
        // fromJson yields null for a JSON null literal. The value is still passed to
        // parseSingleFeedNotificationData and returned, so callers can receive null from this path
        // too.
        val data = jsonAdapter.fromJson(result.bytesToString())
        parseSingleFeedNotificationData(data)
        return data
    }

    /**
     * Runs on Dispatchers.IO. The block evaluates to Boolean?, and it yields null only when
     * GroupListCache does not report the chat invalid and scope matches none of the three
     * REPLY_SCOPE constants. The trailing elvis turns that null into false.
     */
    suspend fun sendVoiceEx(
        msgCrc: IntArray,
        url: String,
        duration: Int,
        isFeed: Message,
        scope: Int
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            val userId = Main.authGetUserId()
            // A chat equal to the signed-in user id takes the outgoing branch at the bottom; any
            // other chat is checked against GroupListCache.
            if (isFeed.chat != userId) {
                if (!GroupListCache.isInvalid(isFeed.chat!!)) {
                    // Inbox, group and channel sends write the id list only when the send call
                    // returns true; a false return skips the database write and yields false.
                    if (scope == REPLY_SCOPE_INBOX) {
                        val ret = Main.sendAudio(
                            isFeed.toId!!,
                            msgCrc,
                            url,
                            duration,
                            isFeed.chat.takeAsNullIfDefault()
                        )
                        if (ret) {
                            getDb().messageDao().updateIdList(
                                isFeed.id!!,
                                json(msgCrc.toList())
                            )
                            return@withContext true
                        } else return@withContext false
                    } else if (scope == REPLY_SCOPE_GROUP) {
                        val ret =
                            Main.sendGroupAudio(isFeed.toId!!, msgCrc, url, duration)
                        if (ret) {
                            getDb().messageDao().updateIdList(
                                isFeed.id!!,
                                json(msgCrc.toList())
                            )
                            return@withContext true
                        } else return@withContext false
                    } else if (scope == REPLY_SCOPE_CHANNEL) {
                        val ret = Main.sendChannelAudio(isFeed.toId!!, msgCrc, url, duration)
                        if (ret) {
                            getDb().messageDao().updateIdList(
                                isFeed.id!!,
                                json(msgCrc.toList())
                            )
                            return@withContext true
                        } else return@withContext false
                    }
                } else {
                    // Chats that GroupListCache reports invalid are looked up as users, and only
                    // an account in USER_MODE_NORMAL gets sendDiscussionAudio followed by the
                    // id-list update.
                    val account = getDb().userDao().getUser(isFeed.chat!!)
                    if (account != null && account.mode == USER_MODE_NORMAL) {
                        Main.sendDiscussionAudio(
                            isFeed.toId,
                            isFeed.chat,
                            msgCrc,
                            url,
                            duration
                        )
                        getDb().messageDao()
                            .updateIdList(
                                isFeed.id!!,
                                json(msgCrc.toList())
                            )
                        return@withContext true
                    } else return@withContext true
                }
            } else {
                Main.sendOutgoingAudio(isFeed.toId!!, msgCrc, url, duration)
                getDb().messageDao()
                    .updateIdList(
                        isFeed.id!!,
                        json(msgCrc.toList())
                    )
                return@withContext true
            }
            return@withContext null
        } catch (at: IllegalStateException) {
            return@withContext false
        }
    } ?: false

    /**
     * Passes the time offset, notification id and limit straight to the native list call as the
     * paging cursor.
     */
    suspend fun fetchNotificationsHistory(
        offsetTimeMillis: Long,
        notificationId: Long,
        limit: Int
    ): List<FeedNotificationData>? {
        if (AppStatusManager.isAppInvalid()) return null

        val result =
            NativeClassHolder.nativeClass().osnFeedListNotification(offsetTimeMillis, notificationId, limit)
        if (!result.hasNonNullBytes()) return null

        Logger.info("feed notifications list json:" + result.bytesToString())

        // A parameterized List type is built because a plain class token loses the element type to
        // erasure, and Moshi needs it to decode each entry as FeedNotificationData.
        val result1 = moshi.adapter<List<FeedNotificationData>>(
            Types.newParameterizedType(
                List::class.java,
                FeedNotificationData::class.java
            )
        )
            .fromJson(result.bytesToString())
        // Each decoded entry is post-processed in place; a null list from fromJson is returned
        // unchanged.
        result1?.forEach {
            parseSingleFeedNotificationData(it)
        }
        return result1
    }


    /**
     * fetchFeedHistory is asked for 21 parents starting at timeStampNS. The query is anchored on
     * the post's chat, timestamp and CRC, plus the sender uid as UTF-8 bytes when present.
     */
    suspend fun fetchPostDetailParentsCommentList(
        message: Message,
        timeStampNS: Long,
        childCount: Int
    ): ArrayList<Message> {
        val time = System.currentTimeMillis()
        val parentComments = fetchFeedHistory(
            message.chat!!,
            timeStampNS,
            0,
            21,
            message.timeStamp!!,
            message.msgCrc!!,
            message.senderContact?.uid?.stringToUtf8Bytes()
        )
        Logger.debug(
            "time consume comments fetchFeedHistory : " + (System.currentTimeMillis() - time) + " ms"
        )
        val combinedComments = ArrayList<Message>()

        try {
            // Every parent gets a node info pointing at the post and is added before its children,
            // so each thread stays contiguous in the flat list.
            parentComments?.forEachIndexed { index, parentComment ->
                parentComment.commentNodeInfo = FeedCommentNodeInfo(message, 0)
                combinedComments.add(parentComment)

                // The 21st parent comment is only a paging marker, so its children are not loaded
                if (index != 20) {
                    // The first child batch is fetched with 4 as the second argument.
                    // handleChildComments appends into logs and returns the next batch as its
                    // second value, and the loop ends once that batch is null or empty.
                    var childrenResults = fetchPostNodeChildComments(parentComment, 4)
                    val logs = ArrayList<Message>()
                    while (!childrenResults.isNullOrEmpty()) {
                        var result = handleChildComments(logs, childrenResults!!, parentComment, childCount)
                        childrenResults = result.second?: arrayListOf()
                    }
                    combinedComments.addAll(logs)
                }
            }
        } catch (e: Exception) {
            // A failure stops the walk and returns the comments collected so far, skipping the
            // debug-text step below.
            Logger.error(e)
            return combinedComments
        }
        try {
            Logger.debug(
                "time consume comments child nodes : " + (System.currentTimeMillis() - time) + " ms"
            )
        } catch (e: Exception) {
            Logger.error(e)
        }
        // fillDebugTextOnce is handed to ExtensionRunner for every returned message, but only on
        // the path that completed without an exception.
        combinedComments.forEach {
            ExtensionRunner.execute {
                fillDebugTextOnce(it)
            }
        }
        return combinedComments
    }

}
