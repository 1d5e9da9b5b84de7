/*
 * Repository object that connects the UI to the native peer layer for community spaces, feeds,
 * comments and notifications. Most methods first check AppStatusManager, then call
 * NativeClassHolder, which answers with UTF-8 JSON bytes that the shared Moshi instances decode
 * into Contact, Chat, Message or notification objects. Feed reads go through fetchFeedHistory,
 * which sorts posts, fills each one through parseSingleFeedMessage (TTL, sender, quote, like
 * state) and drops expired ones. Comment trees are built on top of it by
 * fetchPostNodeChildComments and handleChildComments. Send and settings calls run their native
 * work on IO or Default dispatchers, or on WmApp.appScope when the caller need not wait. The state
 * held here is an in-memory list cache keyed by community id, the current community id, and
 * key-value entries for the ACL blob and cached announcements.
 */
package com.jalberio.im.component.universe.repo

import com.jalberio.im.component.utils.extension.hasSameGreetingPrefix
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.universe.data.CachedAnnouncementItemData
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.universe.data.BlockUserListResponseData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isCommunityFlag
import com.jalberio.im.component.utils.extension.isValidQrLink
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import top.zibin.luban.CompressionPredicate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import Peers.CommunityDataType
import Peers.NativeClassHolder
import java.util.Comparator
import androidx.collection.LongSparseArray
import com.squareup.moshi.Moshi
import com.jalberio.im.component.feed.data.FeedCommentNodeInfo
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.runInDebug
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.utils.extension.ExtensionRunner
import android.widget.EditText
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.utils.extension.base64DecodeToString
import Peers.CommunityFlag
import Peers.ContactIds
import java.io.IOException
import java.lang.reflect.ParameterizedType
import com.jalberio.im.component.utils.FileCacheManager
import unnamed.LoginRepository
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.feed.data.FeedLikeData
import com.jalberio.im.component.message.data.ComplexData
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.extension.base64EncodeDefault
import com.jalberio.im.component.utils.extension.isCommunityLoaded
import com.jalberio.im.component.db.entity.SpaceEntity as ChatSession2
import kotlinx.coroutines.launch
import Peers.ChatParams
import Peers.GenericResourceCloser
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.universe.data.AclRefreshRequestData
import com.jalberio.im.component.universe.data.AclRefreshResponseData
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.base64DecodeBytes
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.getDisplayName
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.runTask
import com.jalberio.im.component.feed.data.img.ComplextImageDataHd
import com.jalberio.im.component.utils.extension.listCommunitiesByContact
import com.jalberio.im.component.utils.extension.listCommunitiesByGreeting
import com.jalberio.im.component.utils.extension.hasMoreThanTwoBytes
import imaging.BitmapCompressor
import com.jalberio.im.component.message.data.FeedComparator
import com.jalberio.im.component.utils.extension.utf8Bytes
import Peers.ChatConstants
import java.util.Collections

object UniverseCommunityRepository {
    /**
     * Exposes the object itself as a static field, so Java callers and the code below
     * (instance.fetchPostNodeChildComments, instance.parseSingleFeedMessage) reach it by the same
     * name.
     */
    @JvmField
    val instance: UniverseCommunityRepository = this

    /**
     * Shared Moshi with reflection-based Kotlin adapters. It decodes Contact, Chat, notification,
     * ACL and post JSON here, while message and complex-data parsing use MessageRepository.moshi
     * instead.
     */
    @JvmField
    val moshi: Moshi =
        Moshi.Builder().apply {
            add(KotlinJsonAdapterFactory())
        }.build()

    /**
     * In-memory lists keyed by community id widened to Long; written only through
     * cacheCommunityList.
     */
    private val cache = LongSparseArray<Any>()

    // ---- from UniverseCommunityRepository.kt

    // 内容广场
    suspend fun fetchDiscoveryFromDeso(recommended: Boolean): List<Contact>? = withContext(Dispatchers.IO) {
        // Result contract: null when the process is gone, when the native reply is empty or when
        // anything throws; an empty list when the app is in an invalid state; otherwise the
        // filtered contacts. Callers can therefore tell a failure apart from an empty result.
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            val list = mutableListOf<Contact> ()

            if (AppStatusManager.isAppInvalid()) {
                return@withContext list
            }

            // The native discovery call returns a JSON array of link strings. Each link is
            // resolved to a contact separately below, so one bad link drops only its own entry.
            val bytesList = NativeClassHolder.instance.osnCommunityDiscovery(recommended, false, true)
            if (!bytesList.hasNonNullBytes()) {
                Logger.debug("UniverseContentDiscoveryFragment list json: null")
                return@withContext null
            }

            val jsonList = bytesList.bytesToString()

            // The List<String> type is built at runtime because generic types are erased, and
            // Moshi needs the parameterized type to pick the element adapter.
            val listType = Types.newParameterizedType(List::class.java, String::class.java)
            val listAdapter: JsonAdapter<List<String>> = moshi.adapter(listType)

            val listJson: List<String>? = listAdapter.fromJson(jsonList)
            Logger.info("UniverseContentDiscoveryFragment list json:$jsonList")
            if (listJson != null && listJson.isNotEmpty()) {
                val adapter = moshi.adapter(Contact::class.java)
                listJson.forEach { link ->
                    if (link.isValidQrLink()) {
                        if (link.isEmpty()) {
                            return@forEach
                        }

                        val instance = NativeClassHolder.instance
                        // Resolves the link into the contact's JSON through the native layer; an
                        // empty reply skips this link.
                        val contactBytes = instance.osnContactLinkIntro(link.stringToUtf8Bytes())
                        if (!contactBytes.hasNonNullBytes()) {
                            Logger.debug("UniverseContentDiscoveryFragment list item json:null}")
                            return@forEach
                        } else {
                            val contactJson = contactBytes.bytesToString()
                            Logger.info("UniverseContentDiscoveryFragment list item json:$contactJson")
                        }

                        adapter.fromJson(contactBytes.bytesToString())?.apply {
                            // Keeps the link the contact was found by on the contact itself, so
                            // later actions can reuse it.
                            spaceLink = link

                            // The greeting comes from the profile repository by link. A missing
                            // profile or a null greeting becomes an empty string rather than null.
                            var lc = ProfileRepository.getGreetingByLink(link)
                            if (lc == null) {
                                greeting = ""
                            } else {
                                greeting = lc.greeting ?: ""
                            }

                            // A missing description is filled from the community data. A contact
                            // left with neither name nor description is skipped.
                            if (description.isNullOrEmpty()) {
                                val desc = getCommunityDesc(peerId)
                                description = desc
                            }
                            if (name.isNullOrEmpty() && description.isNullOrEmpty()) {
                                return@forEach
                            }

                            // Only contacts for which isCommunityFlag answers false are added; a
                            // null communityFlag is tested as -1.
                            if (!isCommunityFlag(communityFlag ?: -1)) {

                                if (ExtensionRunner.isDebugBuild()) {
                                    // Contacts whose uid is on the debug list are left out
                                    val idList = this@UniverseCommunityRepository.idList
                                    if (idList.any { it == uid }) {
                                        Logger.info("UniverseContentDiscoveryFragment list item json debug:${this.getContactDisplayName()}, uid:$uid")
                                        return@forEach
                                    }
                                }
                                list.add(this)
                            }
                        }
                    }
                }
            }

            Logger.debug("discovery list in repo size[${list.size}]")


            return@withContext list
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            return@withContext null
        }
    }


    suspend fun getCommunityAnnounce(communityId: Int?): String? = withContext(Dispatchers.IO) {
        // Returns null only when the process is gone or the native call throws. An invalid app
        // state, a null id or missing announcement data all give an empty string.
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            if (AppStatusManager.isAppInvalid()) {
                return@withContext ""
            }
            communityId?.let { id ->
                NativeClassHolder.instance.osnCommunityGetData(id, CommunityDataType.ANNOUNCE)?.run {
                    bytesToString()?.let { return@withContext it }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            return@withContext null
        }

        ""
    }

    suspend fun getCommunityBlockedContacts(): List<Contact>? = withContext(Dispatchers.IO) {
        // Null means the process is gone or the lookup threw. An invalid app gives an empty list.
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            if (AppStatusManager.isAppInvalid()) {
                return@withContext listOf()
            }


            val list = mutableListOf<Contact>()
            // Each block-list entry is resolved to a contact by uid. Entries with no contact are
            // dropped, and each kept contact gets the entry's openAddress as longUid.
            list.addAll(SettingRepository.fetchBlockList()
                .mapNotNull { item ->
                    ConnectionRepository.fetchContactByUid(item.uid, false)?.apply {
                        longUid = item.openAddress
                    }

                }
            )

            return@withContext list
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }

        null
    }

    suspend fun getCommunityBlockedContactsStr(): List<BlockUserListResponseData>? = withContext(Dispatchers.IO) {
        // Same gates as getCommunityBlockedContacts, but returns the raw block entries without
        // resolving contacts.
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            if (AppStatusManager.isAppInvalid()) {
                return@withContext listOf()
            }

            val list = mutableListOf<BlockUserListResponseData>()

            list.addAll(SettingRepository.fetchBlockList())
            return@withContext list
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }

        null
    }



    /**
     * Sorts chats by [Chat.orderTime] in descending order.
     * */
    class ChatSortComparator : Comparator<Chat> {
        override fun compare(o1: Chat, o2: Chat): Int {
            // The arguments are swapped in compareValues to get the descending order. A null
            // orderTime compares as smallest, so such chats end up last.
            return compareValues(o2.orderTime, o1.orderTime)
        }
    }

    /**
     * Compression predicate that ignores the path. It answers the negation of the value given at
     * construction, so NegatedStringPredicate(true) answers false for every path and
     * NegatedStringPredicate(false) answers true.
     */
    class NegatedStringPredicate(private val value: Boolean) : CompressionPredicate {

        override fun apply(t: String?): Boolean {
            return !value
        }
    }

    // ---- from UniverseCommunityRepository.2.kt
    private val idList = arrayListOf<String>(
            "na57ttr9wnbjmp2gq6rgnn9vmh8nf9bqmxsjvr3ywhhn1t2tnh30",
            "j95kgk67vgp2wqesx3h5p33cs1r4qgv1qp159yk1ez27j4wz0gc0",
    )

    // 复杂消息: 视频
    suspend fun sendComplexVideo(intArray: IntArray, text: String,
                       imgData: ComplexImgData,
                       profileData: FeedDataFile,
                       locationData: ComplexLocationData? = null,
                       localProfileData: ByteArray, localImgData: Int = 0
    ):Boolean{
        // Runs the video send on the Default dispatcher. The arguments are passed to
        // sendComplexVideoBlock by name, so text goes in as bin, localProfileData as rgb and
        // localImgData as expiration.
        return withContext(Dispatchers.Default){
            sendComplexVideoBlock(fileData = profileData,
                imgData = imgData, locationData = locationData, rgb = localProfileData,
                ids = intArray, bin = text, expiration = localImgData)
        } ?: false
    }

    // 分页获取帖子节点下的更多子评论, 子评论不足时逐层展开下级评论
    suspend fun fetchMoreComment(
            post: Message,
            offset: Int, limit: Int
    ): ArrayList<Message> {
        // Pages the flattened comment list under post. The root's direct children are requested
        // with one more than offset+limit, so a surplus entry can signal that more exist. Example
        // with offset 10 and limit 10: 21 are requested. If 20 come back, items 10..19 are
        // returned and the last gets hasMore=false. If 21 come back, items 10..20 are returned,
        // and the extra one marks that there is more.
        var msgList = ArrayList<Message>()
        try {
            // A post without node info has no tree to page, so the empty list is returned.
            val node = post.commentNodeInfo ?: return msgList
            val range = fetchPostNodeChildComments(node.root!!, limit + offset + 1)
            for (one in range) {
                val rootNode = node.root
                // Every fetched child is placed one level below the post and attached to the same
                // root.
                val level = post.commentNodeInfo!!.level + 1
                one.commentNodeInfo = FeedCommentNodeInfo(rootNode, level)
            }
            if (range.size >= offset + limit) {
                if (range.size == offset + limit) {
                    msgList = ArrayList(range.subList(offset, offset + limit))
                    msgList[msgList.size - 1].commentNodeInfo!!.hasMore = false
                } else {
                    msgList = ArrayList(range.subList(offset, offset + limit + 1))
                }
                runInDebug {
                    msgList.forEach { it.debugCommentText = it.content?.dataText ?: "" }
                }
                return msgList
            }
            // When the root has too few direct children, the tree is expanded level by level
            // through handleChildComments. It appends into currentList and caps it at offset+limit
            // entries, and the loop ends when no further level is returned.
            val currentList = ArrayList<Message>()
            var subList: List<Message> = range
            // 逐层处理子评论, 直到没有待展开的评论
            while (subList.isNotEmpty()) {
                val childMsgList = handleChildComments(currentList, subList, node.root!!, offset + limit)
                subList = childMsgList.second ?: ArrayList()
            }
            msgList.addAll(currentList)
            runInDebug {
                msgList.forEach { it.debugCommentText = it.content?.dataText ?: "" }
            }

            // When the flattened list overflows, it is trimmed to the requested page. Otherwise
            // the list from index offset-1 onward is kept when that index is positive and in
            // range, and its final entry is marked hasMore=false.
            val endIndex = limit + offset
            if (msgList.size > endIndex) {
                if (endIndex <= msgList.size) {
                    msgList = ArrayList(msgList.subList(offset, endIndex))
                }
            } else {
                var startI = offset
                if (--startI > 0 && startI < msgList.size) {
                    msgList = ArrayList(msgList.subList(startI, msgList.size))
                }
                msgList[msgList.size - 1].commentNodeInfo!!.hasMore = false
            }
        } catch (e: Throwable) {
            Logger.error(e)
            return msgList
        }
        return msgList
    }

    // 复杂消息: 语音
    suspend fun sendComplexVoice(intArray: IntArray, text: String,
                                 profileData: FeedDataFile,
                                 locationData: ComplexLocationData? = null, localVoiceData: Int = 0
    ):Boolean{
        return withContext(Dispatchers.Default){
            // A missing location is replaced by an empty ComplexLocationData before dispatch.
            sendComplexVoiceDispatch(profileData, locationData ?: ComplexLocationData(), text, intArray, localVoiceData)
        } ?: false
    }

    // ---- from UniverseCommunityRepository.3.kt



    suspend fun fetchNotificationByMsg(message: Message): FeedNotificationData? {
        // chat, timeStamp and msgCrc of message must be set, because they are read with !!. An
        // invalid app or an empty native reply gives null.
        if (AppStatusManager.isAppInvalid()) return null

        val result =
            NativeClassHolder.nativeClass().osnFeedGetNotification(
                message.chat!!,
                message.timeStamp!!,
                message.msgCrc!!,
                0,
                0,
                byteArrayOf()
            )
        if (!result.hasNonNullBytes()) {
            return null
        }

        Logger.debug("new notification:" + result.bytesToString())

        val jsonAdapter = moshi.adapter(FeedNotificationData::class.java)
        val data = jsonAdapter.fromJson(result.bytesToString())
        // Resolves the notification's message and post in place, so the returned object already
        // carries them.
        parseSingleFeedNotificationData(data)
        return data
    }


    suspend fun fetchNotificationsHistory(
        offsetTimeMillis: Long,
        notificationId: Long,
        limit: Int
    ): List<FeedNotificationData>? {
        // Lists up to limit notifications starting from offsetTimeMillis and notificationId. An
        // invalid app or an empty reply gives null. Each parsed item is then filled one by one,
        // which adds native searches for every notification.
        if (AppStatusManager.isAppInvalid()) return null

        val result =
            NativeClassHolder.nativeClass().osnFeedListNotification(offsetTimeMillis, notificationId, limit)
        if (!result.hasNonNullBytes()) return null

        Logger.info("feed notifications list json:" + result.bytesToString())

        val result1 = moshi.adapter<List<FeedNotificationData>>(
            Types.newParameterizedType(
                List::class.java,
                FeedNotificationData::class.java
            )
        )
            .fromJson(result.bytesToString())
        result1?.forEach {
            parseSingleFeedNotificationData(it)
        }
        return result1
    }


    suspend fun fetchPostDetailParentsCommentList(
        message: Message,
        timeStampNS: Long,
        childCount: Int
    ): ArrayList<Message> {
        // Builds the flat comment list shown under a post: up to 21 top-level comments from
        // fetchFeedHistory, each followed by its expanded replies. The start time feeds the two
        // debug logs that report elapsed milliseconds.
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
            parentComments?.forEachIndexed { index, parentComment ->
                parentComment.commentNodeInfo = FeedCommentNodeInfo(message, 0)
                combinedComments.add(parentComment)

                // The 21st parent comment is only a paging marker, so its children are not loaded
                if (index != 20) {
                    // The first four direct replies are fetched. handleChildComments then flattens
                    // them and their children into logs, capped at childCount entries. Each pass
                    // returns the next level to expand, until that level is empty.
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
            // A failure stops the walk and returns the comments gathered so far.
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
        // Debug text is filled through ExtensionRunner, and only on messages that have no debug
        // date yet.
        combinedComments.forEach {
            ExtensionRunner.execute {
                fillDebugTextOnce(it)
            }
        }
        return combinedComments
    }


    // ---- from UniverseCommunityRepository.4.kt
    public suspend fun setCommunityName(newCommunityName: EditText, chatId: Int): Boolean {
        // Runs on IO and passes the EditText itself to the helper together with the chat id. The
        // announce and description setters below follow the same pattern.
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityNameIo(chatId, newCommunityName)
        } ?: false
    }

    public suspend fun setCommunityAnnounce(newCommunityName: EditText, chatId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityAnnounceDispatch(chatId, newCommunityName)
        } ?: false
    }

    public suspend fun setCommunityDesc(newCommunityName: EditText, chatId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityDescDispatch(chatId, newCommunityName)
        } ?: false
    }

    public suspend fun setCommunityAvatar(newCommunityName: String, chatId: Int): Boolean {
        // Unlike the three setters above, the avatar arrives as a String rather than an EditText.
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityAvatarDispatch(chatId, newCommunityName)
        } ?: false
    }


    public suspend fun fetchYoursList(premiumFront: Int): List<Chat>? {
        // Loads the user's community chats from a native JSON array. Each chat gets its mute flag
        // and, when missing, its description; the list is then sorted newest first and duplicates
        // by chatId are removed. Null means an empty native reply or a thrown error.
        val chatList = try {
            val jsonBytes = NativeClassHolder.instance.osnChatPopulateInfo(premiumFront)
            if (!jsonBytes.hasNonNullBytes()) return null
            val json = jsonBytes.bytesToString()
            val type: ParameterizedType = Types.newParameterizedType(
                MutableList::class.java, Chat::class.java
            )
            val listType = moshi.adapter<MutableList<Chat>>(type)
            val start = System.currentTimeMillis()
            val chatList = listType.fromJson(json)
            Logger.d("fetchYoursListFromDeso json time(ms): ${System.currentTimeMillis() - start}")
            if (chatList != null) {
                chatList.forEach { chat ->
                    chat.silent = SettingRepository.getConversationMute(chat.chatId ?: 0)
                    if (chat.contact.description.isNullOrEmpty()) {
                        chat.contact.description = NativeClassHolder.instance
                            .osnCommunityGetData(chat.chatId!!, CommunityDataType.DESCRIPTION)
                            ?.bytesToString().orEmpty()
                    }
                }
                chatList as ArrayList<Chat>
                if (chatList.size > 1) {
                    chatList.sortWith(ChatSortComparator())
                }
                // Deduplication keeps the first chat per chatId after sorting, which is the one
                // with the latest orderTime: chats 5@200 and 5@100 leave only 5@200. Chats with a
                // null chatId share one key, so only the first of them stays.
                val set = HashSet<Int?>()
                val list = ArrayList<Chat>()
                for (chat in chatList) {
                    if (set.add(chat.chatId)) {
                        list.add(chat)  // 去重后的 结果
                    }
                }
                // The deduplicated entries are copied back into the parsed list, so the same list
                // object is returned.
                chatList.clear()
                chatList.addAll(list)
            }
            Logger.verbose("UniverseViewedFragment chat list json: $json")
            chatList
        } catch (e: Throwable) {
            Logger.error(e)
            null
        }
        return chatList
    }

    @Throws(IOException::class)
    suspend fun fetchPostNodeChildComments(
        message: Message,
        limit: Int,
    ): List<Message> {
        // Fetches up to limit direct replies of message through fetchFeedHistory, identifying the
        // node by the message's chat, timestamp, crc and sender uid. It gives an empty list rather
        // than null when the app is invalid or nothing comes back. @Throws declares IOException to
        // Java callers.
        if (AppStatusManager.isAppInvalid()) return mutableListOf()
        val messages = fetchFeedHistory(
            feedId = message.chat!!,
            fromPid = UNSIGNED_HALF_SIGNED,
            toPid = 0,
            direct = limit,
            fromTime = message.timeStamp!!,
            toTime = message.msgCrc!!,
            userIds = message.senderContact?.uid?.stringToUtf8Bytes()
        )
        return messages ?: mutableListOf()
    }

    fun setCommunityFlag(chatId: Int, isAdd: Boolean) {
        // Sets or clears the FAVORITE flag, passed as 1 or 0.
        NativeClassHolder.instance.osnCommunitySetFlag(chatId, CommunityFlag.FAVORITE, (if (isAdd) 1 else 0))
    }


    suspend fun setCommunityFeedMaxHvsSize(chatId: Int, size: Long): Boolean {
        // Runs the native update on IO; the TTL setter below works the same way.
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityFeedMaxHvsSizeDispatch(chatId, size)
        } ?: false
    }

    suspend fun setCommunityFeedPostTTL(chatId: Int, ttl: Long): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityFeedPostTtlIo(chatId, ttl)
        } ?: false
    }

    /**
     * Passed as fromPid on every child-comment lookup in fetchPostNodeChildComments.
     */
    private const val UNSIGNED_HALF_SIGNED = 1152921504606846975

    // ---- from UniverseCommunityRepository.5.kt

    fun getCommunityFollowerCount(communityId: Int): Long {
        // Gives 0 while the app is invalid; otherwise the native FOLLOWER_COUNT widened to Long.
        if (AppStatusManager.isAppInvalid()) return 0
        return with(NativeClassHolder.instance) {
            osnCommunityGetNumber(communityId, CommunityDataType.FOLLOWER_COUNT)
        }.toLong()
    }

    fun getCommunityMemberCount(communityId: Int): Long {
        // Same gate and conversion as the follower count, reading MEMBER_COUNT.
        if (AppStatusManager.isAppInvalid()) return 0
        return with(NativeClassHolder.instance) {
            osnCommunityGetNumber(communityId, CommunityDataType.MEMBER_COUNT)
        }.toLong()
    }


    suspend fun setCommunityWallpaper(wallpaper: String, communityId: Int): Boolean =
        withContext(Dispatchers.IO) {
            // A null from the IO helper counts as failure.
            setCommunityWallpaperIo(wallpaper, communityId) ?: false
        }


    suspend fun setFeedFollowed(feedId: Int?, value: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            setFeedFollowedIo(feedId, value) ?: false
        }

    suspend fun getCommunityDesc(communityId: Int?): String =
        withContext(Dispatchers.IO) {
            // Calls the package-level getCommunityDesc rather than this member, which is why the
            // name is fully qualified; a null result becomes an empty string.
            com.jalberio.im.component.universe.repo.getCommunityDesc(communityId)
        } ?: ""

    fun toggleFeedLikeState(message: Message, isLiked: Boolean) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }

        // The new like state is the opposite of the cached likedByMe, so a post with no cached
        // like data gets liked. A missing sender uid is sent as an empty byte array. Afterwards
        // the like status is reloaded from the native layer to refresh dataFeedLike.
        val result =
            if (message.content?.dataFeedLike?.likedByMe == true) NativeClassHolder.instance
                .osnFeedSetLike(
                    message.chat!!,
                    message.timeStamp!!,
                    message.msgCrc!!,
                    message.senderContact?.uid?.stringToUtf8Bytes()?: byteArrayOf(),
                    false
                ) else NativeClassHolder.instance.osnFeedSetLike(
                message.chat!!,
                message.timeStamp!!,
                message.msgCrc!!,
                message.senderContact?.uid?.stringToUtf8Bytes()?: byteArrayOf(),
                true
            )
        Logger.d("feed post toggleFeedLikeState result[${result}]")
        loadFeedLikeStatus(message)
    }

    suspend fun getCommunityFeedMaxHvsSize(communityId: Int): Long =
        withContext(Dispatchers.IO) {
            (com.jalberio.im.component.universe.repo.getCommunityFeedMaxHvsSize(communityId) ?: 0L)
        }

    // Native feed size limit, scaled by the binary unit base.
    fun getCommunityFeedLimit(communityId: Int): Long {
        // Gives 0 while the app is invalid.
        if (AppStatusManager.isAppInvalid()) return 0
        return with(
            NativeClassHolder.instance
        ) {
            osnCommunityGetNumber(communityId, CommunityDataType.FEED_SIZE_LIMIT) * FileCacheManager.getBinaryBase()
        }
    }

    suspend fun getCommunityFeedPostTTL(communityId: Int): Long =
        withContext(Dispatchers.IO) {
            // 0 when unknown. fetchFeedHistory keeps a post only while its timestamp plus this TTL
            // lies in the future, so a TTL of 0 drops posts from that list.
            com.jalberio.im.component.universe.repo.getCommunityFeedPostTTL(communityId) ?: 0L
        }

    suspend fun getCommunityName(communityId: Int): String =
        withContext(Dispatchers.IO) {
            com.jalberio.im.component.universe.repo.getCommunityName(communityId)
        } ?: ""

    fun getLastReadTime(): Long {
        return try {
            // Reads the current user's last feed-notification time; a missing user row or a
            // database error both give 0.
            JalbeRioDb.getDatabase().userDao().findUserByUID(LoginRepository.uid)?.lastFeedNotiTime ?: 0L
        } catch (e: Exception) {
            Logger.logException(e)
            0L
        }
    }

    suspend fun getLatestSpeakers(communityId: Int): List<Contact> =
        withContext(Dispatchers.IO) {
            // A null result from the package-level helper becomes an empty list.
            com.jalberio.im.component.universe.repo.getLatestSpeakers(communityId) ?: emptyList()
        }


    // ---- from UniverseCommunityRepository.6.kt

	// Flattens the child comments of a node into the result list, up to maxLimit entries.
	// Returns the result list and the collected third-level children.
	suspend fun handleChildComments(
		result: ArrayList<Message>,
		childComments: List<Message>?,
		nodeMessage: Message,
		maxLimit: Int
    ): Pair<ArrayList<Message>, List<Message>> {
        // The second list collects only the replies of second-level replies, for the caller's next
        // pass. Once result grows past maxLimit, the last entry is swapped for a placeholder
        // Message that carries only node info, and an empty second list is returned, which ends
        // the callers' loops. Example with maxLimit 3 and result already holding 3: the next child
        // makes 4, is removed, and the placeholder takes its place. nodeMessage must have
        // commentNodeInfo.
        var nodeMessageChildrenList = ArrayList<Message>()
        // A null input returns the result unchanged with no further level.
        if (childComments == null) {
            return Pair(result, nodeMessageChildrenList)
        }

        for (children in childComments) {
            children.commentNodeInfo = FeedCommentNodeInfo(
                nodeMessage, nodeMessage.commentNodeInfo!!.level + 1
            )
            result += children
            if (result.size > maxLimit) {
                // replace the overflowing entry with a "load more" placeholder
                result.remove(result[result.size - 1])
                result += Message(commentNodeInfo = FeedCommentNodeInfo(
                    nodeMessage, nodeMessage.commentNodeInfo!!.level + 1
                ))
                return Pair(result, emptyList())
            }
            // A child is marked shown before up to maxLimit of its own replies are fetched.
            children.commentNodeInfo!!.showed = true
            val childrenList = instance.fetchPostNodeChildComments(children, maxLimit)
            if (!childrenList.isNullOrEmpty()) {
                for (child in childrenList) {
                    // Second-level replies keep nodeMessage as their node but record the direct
                    // child as parent, one level deeper.
                    child.commentNodeInfo = FeedCommentNodeInfo(
                        nodeMessage,
                        children.commentNodeInfo!!.level + 1,
                        parent = children
                    )
                    result += child
                    if (result.size > maxLimit) {
                        result.remove(result[result.size - 1])
                        result += Message(commentNodeInfo = FeedCommentNodeInfo(
                            nodeMessage, nodeMessage.commentNodeInfo!!.level + 1
                        ))
                        return Pair(result, emptyList())
                    }
                    child.commentNodeInfo?.showed = true
                    // Replies of second-level replies are not added now; they are collected and
                    // returned for the next call.
                    val childrenList2 = instance.fetchPostNodeChildComments(child, maxLimit) as? ArrayList<Message>
                        ?: ArrayList()
                    nodeMessageChildrenList = (nodeMessageChildrenList + childrenList2) as ArrayList<Message>
                }
            }
        }
        return Pair(result, nodeMessageChildrenList)
    }

	fun setUserBlocked(posterPublicKeyBase58Check: String?, userName: String?, uid: Int?): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        // Blocks through SettingRepository, passing uid as peerId and the key string as uid; gives
        // false while the app is invalid.
        return SettingRepository.setSomeoneBlocked(peerId = uid,
            uid = posterPublicKeyBase58Check,
            block = true
        )
    }

	fun isFollowing(community: Int?): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        // A null community gives false without a native call.
        var result = false
        if (community != null) {
            val native = NativeClassHolder.instance
            result = native.osnFeedGetFollowState(community)
        }
        return result
    }

	fun isUidBlocked(uid: Int): Boolean {
        return SettingRepository.isSomeoneBlocked(peerId = uid)
    }

	suspend fun ensureCommunityLoaded(community: Int?): Boolean {
        // Returns true at once when the community is already known to be loaded. Otherwise it
        // reads the native state, triggers a load when the community is not ready, and reads the
        // state again, so the result reflects the load. A null id gives false. The debug logs time
        // each step from startTime.
        var isCommunityOk = false
        if (community == null) {
            return isCommunityOk
        }
        if (isCommunityLoaded(community)) {
            return true
        }

        val startTime = System.currentTimeMillis()
        Logger.debug("message init time consume 1 native.osnCommunityState() start:$startTime")
        val nativeClassHolder = NativeClassHolder.instance
        isCommunityOk = nativeClassHolder.osnCommunityState(community)
        Logger.debug("message init time consume 1 native.osnCommunityState() end:" + System.currentTimeMillis() + " gap:[" + (System.currentTimeMillis() - startTime) + "]")
        if (!isCommunityOk) {
            // The load is called directly on this coroutine rather than launched, so the state
            // read after it comes once the call has returned.
            nativeClassHolder.osnCommunityLoad(community, true)
        }

        Logger.debug("message init time consume 2 native.osnCommunityLoad() end:" + System.currentTimeMillis() + " gap:[" + (System.currentTimeMillis() - startTime) + "]ms")
        isCommunityOk = nativeClassHolder.osnCommunityState(community)

        Logger.debug("message init time consume 3 native.osnCommunityState() end:" + System.currentTimeMillis() + " gap:[" + (System.currentTimeMillis() - startTime) + "]ms")
        return isCommunityOk
    }

	fun loadCommunity(community: Int) {
        // Negative ids and an invalid app are ignored.
        if (!AppStatusManager.isAppInvalid() && community >= 0) {
            loadCommunitiesAndActive(arrayListOf(community))
        }
    }

	fun loadCommunitiesAndActive(communities: List<Int>) {
        if (!AppStatusManager.isAppInvalid() && communities.isNotEmpty()) {
            // Loads run on the application scope, so this returns before any community has loaded
            // and the work outlives the caller.
            WmApp.appScope.launch(Dispatchers.IO) {
                communities.forEach { NativeClassHolder.instance.osnCommunityLoad(it, true) }
            }
        }
    }

	fun saveCommunityData(community: Int, data: ByteArray?) {
        // Stores the data Base64-encoded as the space entity's announcement; null or empty data
        // stores an empty string.
        val dataStr = if (data.hasNonNullBytes()) data!!.base64EncodeDefault() else ""
        var wm: ChatSession2? = null
        // A failed read is treated like a missing row, so a new entity is built and inserted.
        try {
            wm = JalbeRioDb.getDatabase().spaceDao().getSource(community)
        } catch (ex: Exception) {
        }
        try {
            if (wm == null) {
                wm = ChatSession2(community, dataStr)
                JalbeRioDb.getDatabase().spaceDao().insertEntity(wm)
            }
            else {
                wm.announcement = dataStr
                JalbeRioDb.getDatabase().spaceDao().insertEntity(wm)
            }
        }
        catch (ex: Exception) {
            Logger.error(ex)
        }
    }

	fun parseComplexData(jsonString: String?): ComplexData? {
        // Returns null when the JSON fails to parse; the error is logged, not thrown.
        // parseFeedPost below behaves the same way.
        val messageAdapter: JsonAdapter<ComplexData> = MessageRepository.moshi.adapter(ComplexData::class.java)
        var feedResponse: ComplexData? = null
        try {
            feedResponse = messageAdapter.fromJson(jsonString)
        } catch (ex: Exception) {
            Logger.error(ex)
        }
        return feedResponse
    }

	fun cacheCommunityList(community: Int, list: List<*>) {
        // A later list for the same community replaces the earlier one.
        val communityKey = community.toLong()
        if (cache.containsKey(communityKey)) {
            cache.remove(communityKey)
        }
        cache.put(communityKey, list)
    }

	fun parseFeedPost(jsonString: String?): FeedDataPost? {
        val messageAdapter: JsonAdapter<FeedDataPost> = MessageRepository.moshi.adapter(FeedDataPost::class.java)
        var feedResponse: FeedDataPost? = null
        try {
            feedResponse = messageAdapter.fromJson(jsonString)
        } catch (ex: Exception) {
            Logger.error(ex)
        }
        return feedResponse
    }

	fun updateCommunityTimestamp(community: Int?, timStamp: Long?) {
        // The community id is only checked for being non-negative. The timestamp is saved on the
        // current user row as lastFeedNotiTime, with null stored as 0, and getLastReadTime reads
        // it back. A missing user row changes nothing.
        if (community != null && community >= 0) {
            try {
                var ue = JalbeRioDb.getDatabase().userDao().findUserByUID(LoginRepository.uid) ?: return
                ue.lastFeedNotiTime = timStamp ?: 0L
                JalbeRioDb.getDatabase().userDao().insert(ue)
            } catch (ex: Exception) {
                Logger.error(ex)
            }
        }
    }

	fun loadFeedLikeStatus(message: Message?) {
        if (!AppStatusManager.isAppInvalid() && message != null) {
            // Only senders with a uid are queried; an empty native reply leaves dataFeedLike as it
            // was.
            if (!message.senderContact?.uid.isNullOrEmpty()) {
                val messageAdapter: JsonAdapter<FeedLikeData> = MessageRepository.moshi.adapter(FeedLikeData::class.java)
                val nativeClassHolder = NativeClassHolder.instance
                // chat id, timestamp, crc, sender public key Base58Check
                val likeJsonStr = nativeClassHolder.osnFeedGetLikeStatus(
                    message.chat!!, message.timeStamp!!, message.msgCrc!!,
                    (message.senderContact?.uid ?: "").stringToUtf8Bytes())
                if (!likeJsonStr.hasNonNullBytes()) {
                    return
                }

                try {
                    val feedLikeData = messageAdapter.fromJson(likeJsonStr.bytesToString())
                    Logger.debug("feed like crc[${message.msgCrc}], like json:${likeJsonStr.bytesToString()}")
                    // dataFeedLike is replaced even when the JSON decodes to null.
                    message.content?.dataFeedLike = feedLikeData
                } catch (ex: Exception) {
                    Logger.error(ex)
                }
            }
        }
    }

	fun cleanFeedNotifications() {
        // Asks the native layer to clean feed notifications; does nothing while the app is
        // invalid.
        if (AppStatusManager.isAppInvalid()) return
        val native = NativeClassHolder.instance
        native.osnFeedCleanNotification()
    }


    // ---- from UniverseCommunityRepository.7.kt


    suspend fun parseSingleFeedMessage(message: Message?, ttl: Long) {
        // Fills the feed fields of a message in place: TTL, decoded post and complex data, sender
        // and community contacts, owner marker, quoted message and like state. A positive ttl is
        // used as given. Zero or less makes it look up the TTL of the message's community, with -1
        // as the id when chat is null. A null message does nothing.
        message ?: return
        val communityTTL =
            if(ttl > 0){
                ttl
            }else{
                getCommunityFeedPostTTL(message.chat ?: -1)
            }
        message.communityTTL = communityTTL
        val dataComplex = message.content?.dataComplexRaw
        val dataComplexJson = dataComplex?.json
        // The complex payload arrives Base64-encoded. The decoded text is parsed twice, as
        // FeedDataPost and as ComplexData, and either result may be null.
        if(dataComplexJson != null){
            val bytes = base64DecodeBytes(dataComplexJson)
            if (bytes.hasNonNullBytes()){
                val tmp = bytes.bytesToString()
                dataComplex?.dataFeedPost = parseFeedPost(tmp)
                dataComplex?.complexData = parseComplexData(tmp)
            }
        }
        // With no message.chat there is no community contact, matching the TTL lookup above.
        val feedContact = message.chat?.let { ConnectionRepository.fetchContactInfoAwaitCacheFirst(it) }
        val feedGreeting = feedContact?.ownerGreeting
        val now = System.currentTimeMillis()

        // When the cached community contact has no owner greeting, it is taken from the community
        // profile, so the owner check below can work.
        if (feedGreeting.isNullOrEmpty() && feedContact != null) {
            val profile = ProfileRepository.fetchProfile(message.chat!!)
            feedContact.ownerGreeting = profile?.ownerGreeting
        }

        val senderContactCache = ConnectionRepository.fetchContactByGreeting(message.greeting, false)

        // A sender whose greeting shares the owner's greeting prefix is shown as the community
        // itself: name and uid come from the community contact and the owner flag is set.
        if (feedContact?.ownerGreeting.hasSameGreetingPrefix(message.greeting)) {
            message.senderName = feedContact.getDisplayName()
            message.senderContact = senderContactCache
            message.uid = feedContact?.uid ?: ""
            message.communityContact = feedContact
            message.isSenderCommunityOwner = true
        } else {
            // For other senders, the peer-id cache entry wins over the greeting lookup for contact
            // and display name, while uid still comes from the greeting lookup.
            val senderPeerContactCache = ConnectionRepository.cacheContacts[senderContactCache?.peerId] as Contact?
            message.senderContact = senderPeerContactCache ?: senderContactCache
            message.senderName = message.senderContact.getDisplayName()
            message.uid = senderContactCache?.uid ?: ""
            message.isSenderCommunityOwner = false
            message.communityContact = feedContact
        }
        message.content?.apply {
            //引用消息
            if (quote != null) {
                quote?.quotedMessage = feedSearchHistoryByQuote(
                    message.chat,
                    quote?.timestamp,
                    quote?.msgCrc,
                    quote?.senderUid
                )
            }
        }
        loadFeedLikeStatus(message)
    }

    suspend fun parseSingleFeedNotificationData(data: FeedNotificationData?) {
        // Attaches to a notification the message it refers to and the post it quotes, by searching
        // the feed with its ids and quote fields. Logging runs through runTask even for a null
        // notification.
        if (data != null) {
            data.message = feedSearchHistory(data.feedId,
                data.timestamp,
                data.msgCrc,
                data.quote?.timestamp,
                data.quote?.msgCrc,
                data.quote?.senderUid)
            data.postMessage = feedSearchHistoryByQuote(data.feedId,
                data.quote?.timestamp,
                data.quote?.msgCrc,
                data.quote?.senderUid
            )

            //如果是引用消息
            var postMsg = data.postMessage
            // Follows the quote chain: while the current post quotes another loaded message, that
            // message becomes postMessage. A reply that quotes a comment, which quotes a post,
            // ends on that post.
            while (postMsg != null) {
                postMsg = data.postMessage?.content?.quote?.quotedMessage
                if (postMsg != null) {
                    data.postMessage = postMsg
                }
            }

            // For a reply action, the notification's own message is used as the post instead.
            if (data.action?.let { it == GenericResourceCloser.replyAction } == true) {
                data.postMessage = data.message
            }
        }

        runTask { logFeedNotification(data) }
    }

    /**
     * 订阅社区
     */
    fun addCommunityByLink(link: String?): Int {
        // Returns the native id of the added community, or -1 for a null or empty link or an
        // invalid app. Any non-negative id is loaded in the background right away.
        link ?: return -1
        if (link.isEmpty()) {
            return -1
        }
        if (AppStatusManager.isAppInvalid()) {
            return -1
        }

        val result = NativeClassHolder.instance.osnCommunityAddByLink(link.stringToUtf8Bytes())
        if (result >= 0) {
            loadCommunity(result)
        }
        return result
    }

    fun refreshAcl(communityId: Int? , addr: String?, link: String?): Boolean {
        // Sends the stored ACL blob, the community id, the address and the link to the native
        // refresh, and stores any non-empty blob that comes back. Returns whether the reply marks
        // the user banned. An empty stored blob is sent as null. An invalid app, an empty reply or
        // any thrown error all give false.
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        val kvType = KvType.DEFAULT
        val kv = when (kvType) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val acl = kv.getString("aclblob", "") as String
        Logger.info("kv cache getKV[aclblob, $acl] type[$kvType]")

        val jsonAdapter = moshi.adapter(AclRefreshRequestData::class.java)
        val jsonAdapterResponse = moshi.adapter(AclRefreshResponseData::class.java)
        try {
            val result = NativeClassHolder.instance.osnCommunityAclRefresh(
                jsonAdapter.toJson(
                    AclRefreshRequestData(
                        communityId,
                        addr = addr,
                        link = link,
                        aclblob = acl.takeIf { it.isNotEmpty() }
                    )
                ).stringToUtf8Bytes()
            )
            return if (result.hasNonNullBytes()) {
                val resultData = jsonAdapterResponse.fromJson(result.bytesToString())
                Logger.debug("ban acl refresh: $resultData")
                // Only a non-empty returned blob overwrites the stored one, so a reply without a
                // blob keeps the previous blob.
                resultData?.data?.aclblob.takeIf { it?.isNotEmpty() == true }?.let{ putKv("aclblob", it) }
                resultData?.data?.banned ?: false
            } else {
                false
            }
        } catch (e : Throwable) {
            return false
        }
    }

    /**
     * 发送评论, 文本
     */
    fun sendComment(chatId: Int, comment: String, target: Message?, timestamp: Int) {
        // Returns at once; the comment is sent on the application scope with IO, so the caller
        // gets no result. A null target or an invalid app sends nothing.
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        target ?: return

        WmApp.appScope.launch(Dispatchers.IO) {
            sendCommentIo(comment, chatId, target)
        }
    }

    /**
     * 创建社区
     */
    fun createCommunity(
        name: String,
        enablePost: Boolean,
        enableComment: Boolean,
        backendCache: Boolean,
        autoBackendCache: Boolean,
        disableVoiceChat: Boolean
    ): Int {
        // Returns the new community's native id, or -1 for an empty name or an invalid app; the
        // options are passed through in order.
        if (AppStatusManager.isAppInvalid()) {
            return -1
        }
        if (name.isEmpty()) {
            return -1
        }
        return NativeClassHolder.instance.osnCommunityCreate(
            name.stringToUtf8Bytes(),
            enablePost,
            enableComment,
            backendCache,
            autoBackendCache,
            disableVoiceChat
        )

    }

    /**
     * 撤回帖子
     */
    fun revokeMessage(chatId: Int, message: Message?): Boolean {
        // Revokes the post through the native chat revoke, using its timestamp and crc (both must
        // be set) and the sender uid, sent empty when unknown. A non-negative native result counts
        // as success.
        if (AppStatusManager.isAppInvalid()) {
            return false
        }
        message ?: return false
        return NativeClassHolder.instance.osnChatSendRevoke(
            chatId,
            ChatParams.chatType,
            -1,
            message.timeStamp!!,
            message.msgCrc!!,
            (message.senderContact?.uid ?: "").stringToUtf8Bytes()
        ).isNonNegative()
    }

    /**
     * 评论帖子: 表情
     */
    fun sendCommentSticker(communityId : Int?, sticker : StickerQueryStickerInfo, target : Message?, ts: Int) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        // A null community or target sends nothing; the sticker is sent in the background and no
        // result comes back.
        if(communityId == null || target == null){ return }
        WmApp.appScope.launch(Dispatchers.IO) {
            sendCommentStickerIo(sticker, communityId, target)
        }
    }

    /**
     * 删除通知
     */
    fun deleteFeedNotification(
        feedId: Int?,
        timestamp: Long?,
        msgCrc: Long?,
        quoteTimestamp: Long?,
        quoteMsgCrc: Long?,
        quoteSenderUid: String?
    ) {
        // Without feed id, timestamp and crc nothing is deleted. Missing quote fields are sent as
        // 0 and as an empty byte array.
        if (AppStatusManager.isAppInvalid() || feedId == null || timestamp == null || msgCrc == null) {
            return
        }
        NativeClassHolder.instance.osnFeedDeleteNotification(
            feedId, timestamp, msgCrc, quoteTimestamp ?: 0, quoteMsgCrc ?: 0, quoteSenderUid?.stringToUtf8Bytes() ?: byteArrayOf()
        )
    }

    // ---- from UniverseCommunityRepository.8.kt

    suspend fun feedSearchHistory(
        timeline: Int?,
        startTime: Long?,
        endTime: Long?,
        numItems: Long?,
        numPages: Long?,
        termsOne: String?
    ) : Message? {
        // Finds one feed message by timeline, start and end values plus the optional fields, then
        // fills it through fetchFeedMessage. Null required values or an invalid app give null.
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        if (timeline == null || startTime == null || endTime == null) {
            return null
        }

        val result = NativeClassHolder.nativeClass().osnFeedSearchHistory(timeline, startTime, endTime, numItems?: 0, numPages ?: 0, termsOne?.stringToUtf8Bytes() ?: byteArrayOf())
        // Replies of two bytes or fewer count as no match.
        if (!result.hasMoreThanTwoBytes()) {
            return null
        }

        // parseSingleMessage may return null, in which case nothing is filled.
        val messages = MessageRepository.parseSingleMessage(result.bytesToString())
        messages?.let { fetchFeedMessage(it) }
        return messages
    }


    suspend fun feedSearchHistoryByQuote(
        timeline: Int?,
        startTime: Long?,
        endTime: Long?,
        searchId: String?
    ) : Message? {
        // Like feedSearchHistory, but keyed by searchId, which must be non-null; the reply is
        // parsed without a length check.
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        if (timeline == null || startTime == null || endTime == null) {
            return null
        }

        if (searchId == null) {
            return null
        }

        val result = NativeClassHolder.nativeClass().osnFeedSearchHistoryByQuote(timeline, startTime, endTime, searchId.stringToUtf8Bytes())

        val messages = MessageRepository.parseSingleMessage(result.bytesToString())
        messages?.let { fetchFeedMessage(it) }
        return messages
    }

    suspend fun fetchCommunityListById(id: Int?, name: String?): List<Contact> {
        // Lists community contacts for a non-negative contact id or, failing that, for a non-empty
        // greeting name. With neither, or on an empty reply, the empty list is returned.
        val res = mutableListOf<Contact>()
        if (AppStatusManager.isAppInvalid()) {
            return res
        }
        var byteDate: ByteArray? = null
        if (id != null && id >= 0) {
            byteDate = id.listCommunitiesByContact()
        } else if (name != null && name.isNotEmpty()) {
            byteDate = name.listCommunitiesByGreeting()
        }
        if (!byteDate.hasNonNullBytes()) {
            return res
        }
        val type = Types.newParameterizedType(MutableList::class.java, String::class.java)
        val jadapter: JsonAdapter<List<String>> = moshi.adapter(type)
        val datas: List<String>? = jadapter.fromJson(byteDate!!.bytesToString())
        if (datas == null || datas.isEmpty()) {
            return res
        }
        val adapter: JsonAdapter<Contact> =
            moshi.adapter(Contact::class.java)
        // Each link in the JSON array is resolved as in discovery; invalid links and empty
        // resolutions are skipped.
        for (linkUrl in datas) {
            if (!linkUrl.isValidQrLink()) {
                continue
            }
            val result =
                NativeClassHolder.nativeClass().osnContactLinkIntro(linkUrl.stringToUtf8Bytes())
            if (!result.hasNonNullBytes()) {
                continue
            }
            val contact: Contact? = adapter.fromJson(result.bytesToString())
            if (contact != null) {
                contact.spaceLink = linkUrl
                // Missing descriptions are filled only for positive peer ids; peerId must not be
                // null here.
                if(contact.peerId!! > 0) {
                    if (contact.description.isNullOrEmpty()) {
                        val descResult = NativeClassHolder.nativeClass().osnCommunityGetData(contact.peerId!!, CommunityDataType.DESCRIPTION)
                        val description = descResult?.bytesToString() ?: ""
                        contact.description = description
                    }
                }
                res.add(contact)
            }
        }
        return res
    }

    suspend fun sendImageFromPath(
        channelIdList: IntArray,
        contentText: String,
        imagePath: String,
        locationData: ComplexLocationData?,
        streamId: Int,
    ): Boolean {
        // The size array is read as width at index 0 and height at index 1. Both HD entries get
        // that size together with the file path, and the send goes through sendComplexImage.
        val sizes = BitmapCompressor.getImageSize(imagePath)
        val w = sizes[0]
        val h = sizes[1]
        Logger.d("feed new post set photo width[${w}], height[${h}]")

        val complexImgData = ComplexImgData(
            ComplextImageDataHd(h, w),
            ComplextImageDataHd(h, w),
            realPath = imagePath
        )
        return sendComplexImage(
            channelIdList,
            contentText, complexImgData, locationData, streamId
        )

    }

    suspend fun sendComplexFile(
        channelIdList: IntArray,
        contentText: String,
        fileData: FeedDataFile?,
        locationData: ComplexLocationData?,
        streamId: Int,
    ): Boolean {
        // A null fileData gives false without sending; otherwise the overload that takes
        // FeedDataFile first does the work on the Default dispatcher.
        return withContext(Dispatchers.Default) {
            fileData?.let { sendComplexFile(it, channelIdList, contentText, locationData, streamId) }
        } ?: false
    }

    suspend fun sendComplexImage(
        channelIdList: IntArray,
        contentText: String,
        imageData: ComplexImgData?,
        locationData: ComplexLocationData?,
        streamId: Int,
    ): Boolean {
        // A null imageData gives false; a null location becomes an empty one before the task runs
        // on IO.
        return withContext(Dispatchers.IO) {
            imageData?.let { SendComplexImageTask(it, locationData ?: ComplexLocationData(), contentText, channelIdList, streamId).run(this) }
        } ?: false
    }


    // ---- from UniverseCommunityRepository.9.kt

    suspend fun sendComplexMusic(
        feedId: IntArray?,
        postText: String?,
        postImgData: ComplexImgData?,
        videoFile: FeedDataFile?,
        location: ComplexLocationData?,
        compressedThumbBytes: ByteArray?,
        ttl: Int
    ): Boolean {
        // Sends through sendComplexVideoTask on the Default dispatcher, so a music post is built
        // the same way as a video post: image, file, location and text plus the thumbnail bytes.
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

    fun sendComplexPost(feedId: IntArray, postText: String, location: ComplexLocationData?, ttl: Int): Boolean {
        // Plain post with text and location only. The FeedDataPost JSON is the payload with no
        // extra bytes, ids or attachments, and a non-negative native result counts as sent. Runs
        // on the calling thread.
        val postData = FeedDataPost(
            location = location,
            text = postText
        )
        val postExtension = moshi.adapter(FeedDataPost::class.java).toJson(postData)

        val sendResult = (NativeClassHolder.instance.osnChatSendComplex(
                feedId, ChatParams.value, ChatConstants.value, -1, postExtension.utf8Bytes(), ByteArray(0), IntArray(
                    0
                ), emptyArray(), ttl, 0L, 0L, ByteArray(0)
            ) >= 0)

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
        // Returns null for an invalid app or an empty reply, and an empty list when the JSON
        // decodes to null.
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        val beforeTime = System.currentTimeMillis()


        val result = NativeClassHolder.instance.osnFeedGetHistory(feedId, fromPid, toPid, direct, fromTime, toTime, userIds ?: byteArrayOf())

        Logger.debug("time consume fetchFeedHistory -> osnFeedGetHistory : ${System.currentTimeMillis() - beforeTime}ms")
        if (!result.hasNonNullBytes()) {
            return null
        }


        // The community TTL is read once and passed to every message, so parseSingleFeedMessage
        // skips its own lookup whenever it is positive.
        val ttl = getCommunityFeedPostTTL(feedId)
        Logger.debug("time consume fetchFeedHistory -> getCommunityFeedPostTTL : ${System.currentTimeMillis() - beforeTime}ms")

        Logger.verbose("feed post list json:${result?.bytesToString()}")

        // Parse the JSON string back into a list of Message objects
        val type = Types.newParameterizedType(List::class.java, Message::class.java)
        var messageList = MessageRepository.moshi.adapter<List<Message>>(type)
            .fromJson(result!!.bytesToString())
            ?.toMutableList()
            ?: return emptyList()

        // Sorted with FeedComparator before filling, so the returned order is the comparator's.
        Collections.sort(messageList, FeedComparator)
        try {
            for (message in messageList) {
                instance.parseSingleFeedMessage(message, ttl)
                ExtensionRunner.execute {
                    fillDebugText(message)
                }
            }
            // Keep only posts whose TTL has not yet expired
            messageList = messageList.filter {
                // A post stamped at 1,000 ms with a 500 ms TTL stays in the list until the clock
                // reaches 1,500 ms.
                it.timeStamp!! + it.communityTTL > System.currentTimeMillis()
            } as MutableList<Message>
        } catch (e: Exception) {
            // A failure inside the loop skips the expiry filter, so the sorted, partly filled list
            // is returned.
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
        val postDataJson = moshi.adapter(FeedDataPost::class.java).toJson(
            FeedDataPost(
                image = videoImgData,
                file = videoFile,
                location = locationData,
                text = postText
            )
        )

        // A null feedId array or thumbnail is sent empty; a non-negative native result counts as
        // success.
        return (NativeClassHolder.instance.osnChatSendComplex(
                feedId ?: IntArray(0), ChatParams.value, ChatConstants.value, -1, postDataJson.utf8Bytes(),
                compressedThumbBytes ?: ByteArray(0), IntArray(0), emptyArray(), ttl, 0L, 0L, ByteArray(0)
            ) >= 0)
    }






    // ---- members the callers use that none of the parts above held

    /**
     * True when this user is banned in the space [communityId], so nothing may be sent there; false
     * for any other chat.
     */
    fun isBannedInCommunity(communityId: Int?): Boolean {
        // A null or negative id or an invalid app answers false; otherwise a positive native
        // BANNED flag means banned.
        if (communityId == null || communityId < 0 || AppStatusManager.isAppInvalid()) return false
        return NativeClassHolder.instance.osnCommunityGetFlag(communityId, CommunityFlag.BANNED) > 0
    }

    /** Refreshes the ban state of [communityId] in the background. */
    fun fetchBannedState(communityId: Int) {
        // Only the community id is sent; refreshAcl adds the stored ACL blob itself. The banned
        // result does not come back to the caller, though a new blob is still stored.
        WmApp.appScope.launch(Dispatchers.IO) {
            refreshAcl(communityId, null, null)
        }
    }

    /** One page of the posts of [feedId] between [beginTime] and [endTime], at most [count]. */
    suspend fun getFeedList(feedId: Int, beginTime: Long, endTime: Long, count: Int): List<Message>? =
        fetchFeedHistory(feedId, beginTime, endTime, count, 0L, 0L, null)

    /** The post of [chatId] sent at [timeStamp] with [msgCrc], or null when it is gone. */
    suspend fun fetchFeedMessage(chatId: Int, timeStamp: Long?, msgCrc: Long?): Message? {
        // Unlike fetchFeedMessage(message), the found message is returned without feed filling.
        if (AppStatusManager.isAppInvalid() || timeStamp == null || msgCrc == null) return null
        val result = NativeClassHolder.instance.osnFeedSearchHistory(chatId, timeStamp, msgCrc, 0L, 0L, byteArrayOf())
        if (!result.hasMoreThanTwoBytes()) return null
        return MessageRepository.parseSingleMessage(result.bytesToString())
    }

    /** Fills in the feed parts (sender, like state, TTL) of an incoming feed [message]. */
    suspend fun fetchFeedMessage(message: Message) {
        // A message without a chat is left as it is; otherwise the TTL of its chat is fetched and
        // passed on.
        val chatId = message.chat ?: return
        parseSingleFeedMessage(message, getCommunityFeedPostTTL(chatId))
    }

    /** The contact id of the space behind [link], or null when the link names none. */
    fun communityIdFromLink(link: String?): Int? {
        // Resolves the link as discovery does and returns the contact's peer field. An empty link,
        // an invalid app or an empty reply gives null.
        if (link.isNullOrEmpty() || AppStatusManager.isAppInvalid()) return null
        val bytes = NativeClassHolder.instance.osnContactLinkIntro(link.stringToUtf8Bytes())
        if (!bytes.hasNonNullBytes()) return null
        return moshi.adapter(Contact::class.java).fromJson(bytes.bytesToString())?.peer
    }

    /** Hides the space behind the link [contactUid] from discovery. */
    fun blockSpace(contactUid: String?): Boolean {
        // An empty link or an invalid app gives false without a native call.
        if (contactUid.isNullOrEmpty() || AppStatusManager.isAppInvalid()) return false
        return NativeClassHolder.instance.osnCommunityHideByLinkDeprecated(contactUid.stringToUtf8Bytes())
    }

    /** Leaves the space [communityId] and drops its contact. */
    fun removeCommunity(communityId: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) return false
        // The contact is removed even when leaving fails; only the leave result is returned.
        val left = NativeClassHolder.instance.osnCommunityLeave(communityId, false)
        NativeClassHolder.instance.osnContactRemove(communityId, ContactIds.COMMUNITY)
        return left
    }

    /** The space a new post goes to, or null for none. */
    suspend fun getCurrentCommunityInfo(communityId: Int): Contact? =
        if (communityId < 0) null else ConnectionRepository.fetchContactInfoAwaitCacheFirst(communityId)

    /** The space just created. */
    private var currentCommunityId: Int = -1

    fun setCurrentCommunityId(communityId: Int) {
        // Held in memory only, in the object, for the lifetime of the process.
        currentCommunityId = communityId
    }

    /** The announcement of [communityId] last shown in its chat. */
    fun getAnnouncementInDbById(communityId: Int): String? {
        // Entries live in defaultKv under "cached_announcement_" plus the id, as
        // CachedAnnouncementItemData JSON; a missing entry gives null.
        val json = defaultKv.getString("cached_announcement_$communityId", null) ?: return null
        return moshi.adapter(CachedAnnouncementItemData::class.java).fromJson(json)?.announcement
    }

    fun addAnnouncementInDb(communityId: Int, announcement: ByteArray) {
        // Overwrites any earlier cached announcement for the same id.
        val data = CachedAnnouncementItemData(communityId, announcement.bytesToString())
        putKv("cached_announcement_$communityId", moshi.adapter(CachedAnnouncementItemData::class.java).toJson(data))
    }

    /** The date and text of [message] for the debug views (debug mode only, through ExtensionRunner). */
    private fun fillDebugText(message: Message) {
        // Both debug fields are set together, which lets fillDebugTextOnce treat a present
        // debugDate as already filled.
        message.debugDate = DateFormatter.formatTimestamp(message.timeStamp)
        message.debugCommentText = message.content?.dataText ?: ""
    }

    private fun fillDebugTextOnce(message: Message) {
        // Skips messages whose debugDate is already set, so repeated passes over the same list do
        // not format them again.
        if (message.debugDate.isNullOrEmpty()) fillDebugText(message)
    }

    private fun logFeedNotification(data: FeedNotificationData?) {
        Logger.debug("feed notification: $data")
    }
}
