/*
 * Tells DiffUtil how two contact lists differ: a row is the same contact when peer matches,
 * unchanged when the contacts are equal, and a change payload holds only the new name or
 * description. While AppStatusManager reports the app invalid, every pair counts as different and
 * no payload is built. Positions outside either list get the same answer.
 */
package com.jalberio.im.component.universe

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.AppStatusManager

/**
 * 联系人列表对比
 */
class UniDiscoListDiffCallback(
    private val oldList: List<Contact>,
    private val newList: List<Contact>,
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Returning false here makes DiffUtil treat every row as removed and reinserted instead of
        // moved or changed.
        if (AppStatusManager.isAppInvalid()) {
            return false
        }
        return if (oldItemPosition >= oldList.size || newItemPosition >= newList.size) {
            false
        } else oldList[oldItemPosition].peer == newList[newItemPosition].peer
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }
        return if (oldItemPosition >= oldList.size || newItemPosition >= newList.size) {
            false
        } else {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            // The copy happens before the equality check, so the comparison and the new list both
            // see the old cache path for a contact whose uid is unchanged.
            if (oldItem.uid == newItem.uid) {
                // 同一联系人沿用旧的头像缓存路径
                newItem.avatarCachePath = oldItem.avatarCachePath
            }
            oldItem == newItem
        }
    }

    override fun getChangePayload(
        oldItemPosition: Int,
        newItemPosition: Int,
    ): Any? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        return if (oldItemPosition >= oldList.size || newItemPosition >= newList.size) {
            null
        } else {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            val bundle = Bundle()
            // displayName takes priority: if displayName stays "A" while name goes from "x" to
            // "y", the bundle gets "y" under key_chat_diff_name, and if both changed only the new
            // displayName is sent.
            if (oldItem.displayName != newItem.displayName) {
                bundle.putString("key_chat_diff_name", newItem.displayName)
            } else if (oldItem.name != newItem.name) {
                bundle.putString("key_chat_diff_name", newItem.name)
            }
            if (oldItem.description != newItem.description) {
                bundle.putString("key_chat_diff_desc", newItem.description)
            }
            // With no field recorded, null is returned, so the row is bound without a partial
            // payload.
            if (bundle.size() == 0) {
                null
            } else {
                bundle
            }
        }
    }
}
