/*
 * Compares an old and a new list of Chat for RecyclerView's DiffUtil. Rows match by chatId and
 * count as unchanged when the Chat objects are equal. For matched rows whose contents differ,
 * getChangePayload builds a Bundle that holds only the changed fields under fixed string keys, so
 * the adapter can bind just those fields. When AppStatusManager reports the app as invalid, every
 * row is treated as different and no payload is given, which forces a full rebind.
 */
package com.jalberio.im.component.chat

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.utils.AppStatusManager

class ChatListDiffCallback(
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
            // Relies on Chat equality; any difference here leads DiffUtil to call getChangePayload
            // for this pair.
            oldList[oldItemPosition] == (newList[newItemPosition])
        } else {
            false
        }
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            var diffBundle: Bundle? = null
            // Creates the bundle lazily on the first changed field, so when nothing tracked
            // changed, diffBundle stays null.
            fun bundle(): Bundle {
                if (diffBundle == null) {
                    diffBundle = Bundle()
                }
                return diffBundle!!
            }
            if (oldItem.lastMessage != newItem.lastMessage) {
                bundle().also {
                    it.putParcelable(
                        "parcel_chat_diff_message",
                        newItem.lastMessage
                    )
                }
            }

            if (oldItem.unreadCount != newItem.unreadCount) {
                bundle().also {
                    // Null values fall back to defaults here: 0 for unread, false for mention, and
                    // the current time for timestamp.
                    it.putLong("key_chat_diff_unread", newItem.unreadCount ?: 0)
                }
            }

            if (oldItem.reminded != newItem.reminded) {
                bundle().also {
                    it.putBoolean("key_chat_diff_mention", newItem.reminded ?: false)
                }
            }
            if (oldItem.silent != newItem.silent) {
                bundle().also {
                    it.putBoolean("key_chat_diff_silent", newItem.silent)
                }
            }
            if (oldItem.lastTime != newItem.lastTime) {
                bundle().also {
                    it.putLong(
                        "key_chat_diff_timestamp",
                        newItem.lastTime ?: System.currentTimeMillis()
                    )
                }
            }

            if (oldItem.contact.displayName != newItem.contact.displayName) {
                bundle().also {
                    it.putString("key_chat_diff_display_name", newItem.contact.displayName)
                }
            }
            if (oldItem.contact.name != newItem.contact.name) {
                bundle().also {
                    it.putString("key_chat_diff_name", newItem.contact.displayName)
                }
            }
            if (oldItem.contact.groupSize != newItem.contact.groupSize) {
                bundle().also {
                    it.putString("key_chat_diff_name", newItem.contact.displayName)
                }
            }
            // A null payload tells the adapter to do a full bind for this row.
            if (diffBundle?.isEmpty == true) {
                null
            } else {
                diffBundle
            }
        } else {
            null
        }
    }
}
