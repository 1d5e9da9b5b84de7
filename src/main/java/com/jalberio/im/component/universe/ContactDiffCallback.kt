/*
 * Tells a RecyclerView's DiffUtil how an old and a new list of Contact differ. Rows match by
 * peerId, contents match by equality, and a changed name or description is sent as a Bundle
 * payload. Every callback first checks AppStatusManager.isAppInvalid(), and when that is true it
 * reports no match and no payload.
 */
package com.jalberio.im.component.universe

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.AppStatusManager

class ContactDiffCallback(
    private val oldList: List<Contact>,
    private val newList: List<Contact>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // While the app is flagged invalid, every pair counts as different, so the update turns
        // into removals plus insertions.
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        // A position outside either list is treated as different rather than indexed.
        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val contactNew = oldList[oldItemPosition]
            val contactOld = newList[newItemPosition]

            contactOld.peerId == contactNew.peerId
        } else {
            false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val contactNew = oldList[oldItemPosition]
            val contactOld = newList[newItemPosition]

            // When the uid matches, the new-list contact takes the old one's cached avatar path
            // before the equality test. That path alone therefore never marks the row changed, and
            // the new item keeps it afterwards.
            if (contactNew.uid == contactOld.uid) {
                contactOld.avatarCachePath = contactNew.avatarCachePath
            }
            contactNew == contactOld
        } else {
            false
        }
    }

    // 两个对比的Item不相同
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }

        return if (oldItemPosition < oldList.size && newItemPosition < newList.size) {
            val oldContact = oldList[oldItemPosition]
            val newContact = newList[newItemPosition]

            Bundle().apply {
                // displayName takes precedence over name: if both changed, only the new
                // displayName is sent under the name key.
                if (oldContact.displayName != newContact.displayName) {
                    putString("key_chat_diff_name", newContact.displayName)
                } else if (oldContact.name != newContact.name) {
                    putString("key_chat_diff_name", newContact.name)
                }
                if (oldContact.description != newContact.description) {
                    putString("key_chat_diff_desc", newContact.description)
                }
            }.let {
                // An empty Bundle becomes null, so no payload is passed when neither field
                // changed.
                if (it.size() == 0) {
                    null
                } else {
                    it
                }
            }
        } else {
            null
        }
    }

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

}
