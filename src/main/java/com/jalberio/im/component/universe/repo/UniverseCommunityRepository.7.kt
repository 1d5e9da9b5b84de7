/*
 * Community feed features are bridged here between the app's message models and the native layer
 * reached through NativeClassHolder.instance. The suspend parsers fill in Message and
 * FeedNotificationData objects in place: TTL, decoded complex data, sender and owner contacts, and
 * quoted messages. Action methods first check AppStatusManager.isAppInvalid and return -1, false
 * or nothing before any native call. Comment sends run on WmApp.appScope with Dispatchers.IO, and
 * refreshAcl stores the returned aclblob so that the next refresh sends it back.
 */
package com.jalberio.im.component.universe.repo

import Peers.ChatParams
import Peers.GenericResourceCloser
import Peers.NativeClassHolder
import androidx.collection.LongSparseArray
import com.squareup.moshi.Moshi
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.universe.data.AclRefreshRequestData
import com.jalberio.im.component.universe.data.AclRefreshResponseData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.base64DecodeBytes
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.getDisplayName
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.haveBytes
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.isSameGreeting
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.runTask
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

object UniverseCommunityRepository {

    /**
     * Shared by refreshAcl to build the JSON adapters for the ACL request and response types.
     */
    private val moshi: Moshi = Moshi.Builder().build()
    private val cache : LongSparseArray<Any> = LongSparseArray()

    /**
     * Mutates message in place and returns at once for a null message. A ttl above zero is kept as
     * given; for example 0 or -5 falls back to the community lookup, which gets -1 when
     * message.chat is null.
     */
    suspend fun parseSingleFeedMessage(message: Message?, ttl: Long) {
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
        if(dataComplexJson != null){
            // The json field holds base64 text. The decoded string is parsed twice, into a feed
            // post and into complex data, and both are skipped when decoding yields no bytes.
            val bytes = base64DecodeBytes(dataComplexJson)
            if (bytes.haveBytes()){
                val tmp = bytes.bytesToString()
                dataComplex?.dataFeedPost = parseFeedPost(tmp)
                dataComplex?.complexData = parseComplexData(tmp)
            }
        }
        // With no message.chat there is no community contact, matching the TTL lookup above.
        val feedContact = message.chat?.let { ConnectionRepository.fetchContactInfoAwaitCacheFirst(it) }
        val feedGreeting = feedContact?.ownerGreeting
        val now = System.currentTimeMillis()

        // feedContact is non-null only when message.chat is non-null, so the !! below holds. An
        // empty owner greeting is filled from the profile so the owner comparison that follows can
        // match.
        if (feedGreeting.isNullOrEmpty() && feedContact != null) {
            val profile = ProfileRepository.fetchProfile(message.chat!!)
            feedContact.ownerGreeting = profile?.ownerGreeting
        }

        // The greeting lookup runs for both branches: the owner branch still uses it as
        // senderContact, and the other branch uses it for the uid.
        val senderContactCache = ConnectionRepository.fetchContactByGreeting(message.greeting, false)

        // Owner branch: the name and uid come from the community contact, and senderCommunityOwner
        // marks the post as the owner's.
        if (isSameGreeting(feedContact?.ownerGreeting, message.greeting)) {
            message.senderName = feedContact.getDisplayName()
            message.senderContact = senderContactCache
            message.uid = feedContact?.uid ?: ""
            message.communityContact = feedContact
            message.senderCommunityOwner = true
        } else {
            // Prefers the cached contact keyed by the greeting contact's peerId and falls back to
            // the greeting lookup itself. The uid becomes an empty string when neither lookup
            // finds a contact.
            val senderPeerContactCache = ConnectionRepository.cacheContacts[senderContactCache?.peerId] as Contact?
            message.senderContact = senderPeerContactCache ?: senderContactCache
            message.senderName = message.senderContact.getDisplayName()
            message.uid = senderContactCache?.uid ?: ""
            message.senderCommunityOwner = false
            message.communityContact = feedContact
        }
        message.content?.apply {
            //引用消息
            if (quote != null) {
                // The quoted message is resolved from this chat's history by its timestamp, CRC
                // and sender uid.
                quote?.quotedMessage = feedSearchHistoryByQuote(
                    message.chat,
                    quote?.timestamp,
                    quote?.msgCrc,
                    quote?.senderUid
                )
            }
        }
        // Like status is loaded last, after sender and quote fields have been set.
        loadFeedLikeStatus(message)
    }

    /**
     * A null data skips every lookup but is still handed to the logger through runTask.
     */
    suspend fun parseSingleFeedNotificationData2(data: FeedNotificationData?) {
        if (data != null) {
            // The notification's own message is found by its timestamp and CRC together with the
            // quote keys, while postMessage starts as the message it quotes.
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
            // Follows the quote chain down to its end. If the quoted comment itself quotes a post,
            // postMessage moves to that post, and the loop stops once the current postMessage
            // quotes nothing.
            while (postMsg != null) {
                postMsg = data.postMessage?.content?.quote?.quotedMessage
                if (postMsg != null) {
                    data.postMessage = postMsg
                }
            }

            // For a reply action, the notification's own message replaces the resolved post.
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
        // Returns -1 for a null or empty link or an invalid app state; otherwise it returns the
        // native result unchanged.
        link ?: return -1
        if (link.isEmpty()) {
            return -1
        }
        if (AppStatusManager.isAppInvalid()) {
            return -1
        }

        val result = NativeClassHolder.instance.osnCommunityAddByLink(link.stringToUtf8Bytes())
        // A non-negative native result is treated as the community id and loaded, and a negative
        // one is passed back as is.
        if (result >= 0) {
            loadCommunity(result)
        }
        return result
    }

    fun refreshAcl(communityId: Int? , addr: String?, link: String?): Boolean {
        // Returns the banned flag from the native reply, and false on invalid state, an empty
        // reply or any thrown error.
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        val kvType = KvType.DEFAULT
        val kv = when (kvType) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        // An empty stored aclblob is sent as null through takeIf.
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
            return if (result.haveBytes()) {
                val resultData = jsonAdapterResponse.fromJson(result.bytesToString())
                Logger.debug("ban acl refresh: $resultData")
                // Only a non-empty returned aclblob overwrites the stored one, so an empty or
                // absent value keeps the previous blob.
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
        // Nothing is launched when the app state is invalid or target is null.
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        target ?: return

        // Launched on the application scope, so the send continues after the caller's screen goes
        // away.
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
        // Returns -1 for an invalid app state or an empty name; otherwise it returns the native
        // create result.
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
        if (AppStatusManager.isAppInvalid()) {
            return false
        }
        message ?: return false
        // Requires timeStamp and msgCrc to be non-null, because !! throws otherwise. The sender
        // uid is sent as an empty string when senderContact is missing, and a native result of
        // zero or more counts as success.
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
        // Both the community id and target are required before the IO launch.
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
        // feedId, timestamp and msgCrc are required. Missing quote timestamp and CRC are sent as
        // 0, and a missing quote uid stays null.
        if (AppStatusManager.isAppInvalid() || feedId == null || timestamp == null || msgCrc == null) {
            return
        }
        NativeClassHolder.instance.osnFeedDeleteNotification(
            feedId, timestamp, msgCrc, quoteTimestamp ?: 0, quoteMsgCrc ?: 0, quoteSenderUid?.stringToUtf8Bytes()
        )
    }
}
