/*
 * Tells DiffUtil how two snapshots of Chat lists differ. Rows match by chatId, and they count as
 * unchanged when orderTime, contact name, contact description and unreadCount are all equal. When
 * a matched row has changed, the callback returns a Bundle holding only the changed fields. Each
 * callback first checks AppStatusManager.isAppInvalid(); while that is true, no row matches and no
 * payload is built.
 */
package com.jalberio.im.component.universe.adapter

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.utils.AppStatusManager

/**
 * unique id [Chat.chatId]
 * compare matter: [Chat.orderTime] [Chat.contact] [Chat.unreadCount]
 */
class UniverseYoursListDiffCallback(
        private val oldList: List<Chat>,
        private val newList: List<Chat>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Reporting no match here makes DiffUtil treat every old row as removed and every new row
        // as inserted.
        if (AppStatusManager.isAppInvalid()) {
            return false
        }
        // Positions outside either list count as different instead of throwing.
        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            oldList[oldItemPosition].chatId == newList[newItemPosition].chatId
        } else {
            false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }
        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val oldChat = oldList[oldItemPosition]
            val newChat = newList[newItemPosition]
            // Side effect: when both chats have the same contact uid, the new contact takes over
            // the old avatarCachePath, which changes the objects held in newList.
            if (oldChat.contact.uid == newChat.contact.uid) {
                newChat.contact.avatarCachePath = oldChat.contact.avatarCachePath
            }
            // displayName is not part of this check. A change to displayName alone therefore marks
            // the row unchanged, and DiffUtil does not ask getChangePayload for that row.
            oldChat.orderTime == newChat.orderTime &&
                    oldChat.contact.name == newChat.contact.name &&
                    oldChat.contact.description == newChat.contact.description &&
                    oldChat.unreadCount == newChat.unreadCount
        } else {
            false
        }
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val oldChat = oldList[oldItemPosition]
            val newChat = newList[newItemPosition]
            Bundle().also { bundle ->
                if (oldChat.contact.description != newChat.contact.description) {
                    // A description change puts the whole new contact into the bundle as a
                    // Parcelable, not just the text.
                    bundle.putParcelable("parcel_chat_diff_message", newChat.contact)
                }
                if (oldChat.unreadCount != newChat.unreadCount) {
                    // A null unreadCount is stored as 0. For example, a count going from 3 to 5
                    // puts 5 under key_chat_diff_unread.
                    bundle.putLong("key_chat_diff_unread", newChat.unreadCount ?: 0L)
                }
                if (oldChat.contact.displayName != newChat.contact.displayName) {
                    bundle.putString("key_chat_diff_display_name", newChat.contact.displayName)
                }
                if (oldChat.contact.name != newChat.contact.name) {
                    bundle.putString("key_chat_diff_name", newChat.contact.name)
                }
                // An empty bundle, for example when only orderTime changed, becomes null, so
                // RecyclerView rebinds the row fully instead of applying a partial update.
                if (bundle.size() == 0) {
                    return null
                }
            }
        } else {
            null
        }
    }
}
