/*
 * Connects coroutine callers to community data held in the native peer layer and the local
 * database. Each suspend setter switches to the IO dispatcher, delegates to its matching Io
 * function and turns a null result into false. fetchYoursList reads a JSON chat list from the
 * native layer and parses it with the shared Moshi instance. It then fills in each chat's mute
 * state and missing description, sorts the list and drops repeated chat ids. The remaining methods
 * build a comment query from a post message, set the favorite flag, or read and base64-decode a
 * stored community name.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import android.widget.EditText
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.base64DecodeToString
import com.jalberio.im.component.utils.extension.booleanToInt
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.bytesToTextWithNewlines
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import Peers.CommunityDataType
import Peers.CommunityFlag
import Peers.NativeClassHolder
import java.io.IOException
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UniverseCommunityRepository {
    /**
     * Built once with no custom adapters and exposed as a static field for Java callers;
     * fetchYoursList builds its list adapter from it.
     */
    @JvmField
    val moshi: Moshi = Moshi.Builder().build()

    public suspend fun setCommunityName(newCommunityName: EditText, chatId: Int): Boolean {
        // The blocking write runs off the caller's thread, and the elvis makes the result false if
        // the Io call yields null.
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityNameIo(chatId, newCommunityName)
        } ?: false
    }

    public suspend fun setCommunityAnnounce(newCommunityName: EditText, chatId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityAnnounceIo(chatId, newCommunityName)
        } ?: false
    }

    public suspend fun setCommunityDesc(newCommunityName: EditText, chatId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityDescIo(chatId, newCommunityName)
        } ?: false
    }

    public suspend fun setCommunityAvatar(newCommunityName: String, chatId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityAvatarIo(chatId, newCommunityName)
        } ?: false
    }

    /**
     * A null announce becomes an empty string, so callers never get null.
     */
    suspend fun getCommunityAnnounce(chatId: Int?): String = withContext(Dispatchers.IO) {
        return@withContext getCommunityAnnounceIo(chatId)
    } ?: ""

    /**
     * Returns null when the native layer gives no non-null bytes or when any step throws;
     * otherwise returns the enriched, sorted and deduplicated list.
     */
    public suspend fun fetchYoursList(premiumFront: Int): List<Chat>? {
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
                        // The description is fetched from the native layer only when it is empty;
                        // a null chatId throws here, and the catch below then returns null for the
                        // whole list.
                        chat.contact.description = NativeClassHolder.instance
                            .osnCommunityGetData(chat.chatId!!, CommunityDataType.DESCRIPTION)
                            ?.bytesToTextWithNewlines().orEmpty()
                    }
                }
                // sortWith and clear below need a mutable ArrayList, so the parsed list is treated
                // as one.
                chatList as ArrayList<Chat>
                if (chatList.size > 1) {
                    chatList.sortWith(ChatSortComparator())
                }
                // Dedup runs after sorting, so the first copy in comparator order is kept: ids [5,
                // 3, 5] become [5, 3]. All null ids count as one key.
                val set = HashSet<Int?>()
                val list = ArrayList<Chat>()
                for (chat in chatList) {
                    if (set.add(chat.chatId)) {
                        list.add(chat)  // 去重后的 结果
                    }
                }
                // The list is refilled in place, so the same list object is returned.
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
        if (AppStatusManager.isAppInvalid()) return mutableListOf()
        // Asks for the first page, starting at the fixed constant with key 0. The post is keyed by
        // its timestamp and msgCrc, and senderId is null when the sender has no uid.
        val messages = fetchPostComments(
            chatId = message.chat!!,
            lastTimestamp = UNSIGNED_HALF_SIGNED,
            lastNextKey = 0,
            limit = limit,
            postTimestamp = message.timeStamp!!,
            postNextKeyHigher32Bits = message.msgCrc!!,
            senderId = message.senderContact?.uid?.stringToUtf8Bytes()
        ) as List<Message>?
        return messages ?: mutableListOf()
    }

    fun setCommunityFlag(chatId: Int, isAdd: Boolean) {
        // isAdd true sets the FAVORITE flag and false clears it, sent as an int.
        NativeClassHolder.instance.osnCommunitySetFlag(chatId, CommunityFlag.FAVORITE, isAdd.booleanToInt())
    }

    fun getCommunityName(chatId: Int): String {
        try {
            // Returns an empty string when no row exists; the stored name is base64 text.
            val communityProfile =
                JalbeRioDb.getDatabase().spaceDao().getSource(chatId) ?: return ""
            return communityProfile.name.base64DecodeToString()
        } catch (e: Exception) {
            Logger.error(e)
        }
        return ""
    }

    suspend fun setCommunityFeedMaxHvsSize(chatId: Int, size: Long): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityFeedMaxHvsSizeIo(chatId, size)
        } ?: false
    }

    suspend fun setCommunityFeedPostTTL(chatId: Int, ttl: Long): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext setCommunityFeedPostTTLIo(chatId, ttl)
        } ?: false
    }

    /**
     * Passed as lastTimestamp when fetching the first page of comments.
     */
    private const val UNSIGNED_HALF_SIGNED = 1152921504606846975
}
