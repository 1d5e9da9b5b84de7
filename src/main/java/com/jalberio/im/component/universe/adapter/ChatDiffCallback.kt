/*
 * Compares two chat lists for RecyclerView's DiffUtil, matching rows by chatId, checking whether a
 * matched row's shown fields changed, and packing only the changed fields into a Bundle payload.
 * DiffUtil calls areItemsTheSame first, then areContentsTheSame for matched pairs, then
 * getChangePayload only for pairs whose contents differ. Every callback first checks
 * AppStatusManager.isAppInvalid() and bounds-checks both positions, giving false or null
 * otherwise. areContentsTheSame also changes the new list by copying avatarCachePath across.
 */
package com.jalberio.im.component.universe.adapter

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.utils.AppStatusManager

class ChatDiffCallback(val oldList: List<Chat>, val newList: List<Chat>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // While the app is flagged invalid, no pair matches, so DiffUtil treats the update as
        // removals plus insertions.
        if (AppStatusManager.isAppInvalid()) return false
        if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            return oldList[oldItemPosition].chatId == newList[newItemPosition].chatId
        }
        return false
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) return false
        if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Same contact: carry over the avatar cache path to the new item
            if (oldItem.contact.uid == newItem.contact.uid) {
                // This runs before the comparison is decided, so the path is copied even when the
                // contents are then judged different.
                newItem.contact.avatarCachePath = oldItem.contact.avatarCachePath
            }

            // displayName is not compared here, so a change only in displayName leaves the
            // contents equal and produces no payload.
            return oldItem.orderTime ==newItem.orderTime &&
                    oldItem.contact.name == newItem.contact.name &&
                    oldItem.contact.description == newItem.contact.description &&
                    oldItem.unreadCount == newItem.unreadCount &&
                    oldItem.silent == newItem.silent
        }
        return false
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        if(AppStatusManager.isAppInvalid()) return null
        if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            val bundle = Bundle()
            if (oldItem.contact.description != newItem.contact.description) {
                bundle.putParcelable("parcel_chat_diff_message", newItem.contact)
            }
            if (oldItem.unreadCount != newItem.unreadCount) {
                // A null unreadCount is stored as 0.
                bundle.putLong("key_chat_diff_unread", newItem.unreadCount ?: 0L)
            }
            if (oldItem.silent != newItem.silent) {
                bundle.putBoolean("key_chat_diff_silent", newItem.silent)
            }
            if (oldItem.contact.displayName != newItem.contact.displayName) {
                bundle.putString("key_chat_diff_display_name", newItem.contact.displayName)
            }
            if (oldItem.contact.name != newItem.contact.name) {
                bundle.putString("key_chat_diff_name", newItem.contact.displayName)
            }
            // Example: if only orderTime changed, the contents differ but no key is added, so null
            // is returned and DiffUtil rebinds the row without a payload.
            return if (bundle.size() == 0) null else bundle
        }
        return null
    }

}
