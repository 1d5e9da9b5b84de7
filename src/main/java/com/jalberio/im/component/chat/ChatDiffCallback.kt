/*
 * Supplies the RecyclerView DiffUtil callbacks for two chat lists. Rows are matched by chatId and
 * compared by data-class equality. For changed rows it returns a Bundle holding only the fields
 * that differ. Each callback first checks AppStatusManager.isAppInvalid(); when that is true,
 * every pair counts as different and no payload is given. Positions past either list's size are
 * treated the same way.
 */
package com.jalberio.im.component.chat

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner

class ChatDiffCallback(
    val oldList: List<Chat>,
    val newList: List<Chat>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size

    /**
     * Because chatId is nullable, two chats whose chatId is null both count as the same item.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }
        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            oldList[oldItemPosition].chatId == newList[newItemPosition].chatId
        } else false
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }
        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            // The generated equals compares every constructor property, including contact,
            // lastMessage and the transient silent flag.
            oldList[oldItemPosition] == newList[newItemPosition]
        } else false
    }

    /**
     * DiffUtil asks for a payload only for pairs that areItemsTheSame matched but
     * areContentsTheSame rejected. For example, if unreadCount alone goes from 3 to 5, the Bundle
     * holds just "key_chat_diff_unread" = 5.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val oldData = oldList[oldItemPosition]
            val newData = newList[newItemPosition]

            Bundle().apply {
                if (oldData.lastMessage != newData.lastMessage) {
                    putParcelable("parcel_chat_diff_message", newData.lastMessage)
                }
                if (oldData.unreadCount != newData.unreadCount) {
                    // A null new count is sent as 0, since a Bundle long cannot hold null.
                    putLong("key_chat_diff_unread", newData.unreadCount ?: 0)
                }
                if (oldData.reminded != newData.reminded) {
                    putBoolean("key_chat_diff_mention", newData.reminded ?: false)
                }
                if (oldData.silent != newData.silent) {
                    putBoolean("key_chat_diff_silent", newData.silent)
                }
                if (oldData.lastTime != newData.lastTime) {
                    // A null new time is replaced by ExtensionRunner.defaultTimestamp() so that
                    // the key still carries a long.
                    putLong("key_chat_diff_timestamp", newData.lastTime ?: ExtensionRunner.defaultTimestamp())
                }
                if (oldData.contact.displayName != newData.contact.displayName) {
                    putString("key_chat_diff_display_name", newData.contact.displayName)
                }
                if (oldData.contact.name != newData.contact.name) {
                    putString("key_chat_diff_name", newData.contact.displayName)
                }
                if (oldData.contact.groupSize != newData.contact.groupSize) {
                    putString("key_chat_diff_name", newData.contact.displayName)
                }
            }.takeIf {
                // When no tracked field differs, for example only orderTime changed, the empty
                // Bundle becomes null.
                it.size() != 0
            }
        } else null
    }
}
