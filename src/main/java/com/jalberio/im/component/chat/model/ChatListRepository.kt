package com.jalberio.im.component.chat.model

import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.squareup.moshi.Types
import logging.Logger
import Peers.NativeClassHolder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The chat list the core holds (osnChatPopulateInfo), newest first, and the copy last shown,
 * whose unread counts make the badges of the main screen and of a conversation's title.
 */
object ChatListRepository {
    private val cacheChatList = CopyOnWriteArrayList<Chat>()

    private val chatListType = Types.newParameterizedType(MutableList::class.java, Chat::class.java)

    /** The chats of one list type; null when the core gives none or its JSON does not parse. */
    fun fetchChatListFromDeso(type: Int): List<Chat>? {
        if (AppStatusManager.isProcessKilled()) return null
        return try {
            val bytes = NativeClassHolder.instance.osnChatPopulateInfo(type)
            if (!bytes.hasNonNullBytes()) return null
            val list = MessageRepository.moshi.adapter<MutableList<Chat>>(chatListType).fromJson(bytes.bytesToString())
                ?: return null
            list.forEach { chat ->
                chat.silent = SettingRepository.getConversationMute(chat.chatId ?: 0)
                chat.lastMessage?.let { if (it.chat == null || it.chat == -1) it.chat = chat.chatId }
                chat.lastMessage?.let(MessageRepository::fillClientFields)
            }
            ArrayList(list.sortedByDescending { it.orderTime ?: 0L })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            null
        }
    }

    fun updateCacheChatList(list: List<Chat>?) {
        cacheChatList.clear()
        if (list != null) cacheChatList.addAll(list)
    }

    /** Unread messages of all chats that are not muted. */
    fun getTotalUnreadMessage(): Long = cacheChatList.filter { !it.silent }.sumOf { it.unreadCount ?: 0L }

    /** Unread messages of all chats but [peerId]'s, muted ones left out. */
    fun getTotalUnreadMessageExclude(peerId: Int): Long =
        cacheChatList.filter { !it.silent && it.chatId != peerId }.sumOf { it.unreadCount ?: 0L }

    /** Deletes the chat and its whole history. */
    fun delete(peerId: Int): Boolean {
        if (AppStatusManager.isProcessKilled()) return false
        val entityId = NativeClassHolder.instance.osnChatGetEntityId(peerId)
        val result = NativeClassHolder.instance.osnChatNukeHistory(entityId)
        if (result) cacheChatList.removeAll { it.chatId == entityId }
        return result
    }

    /** Takes the chat out of the list; its history stays. */
    fun archiveChat(peerId: Int): Boolean {
        if (AppStatusManager.isProcessKilled()) return false
        val entityId = NativeClassHolder.instance.osnChatGetEntityId(peerId)
        val result = NativeClassHolder.instance.osnChatArchiveHistory(entityId)
        if (result) cacheChatList.removeAll { it.chatId == entityId }
        return result
    }
}
