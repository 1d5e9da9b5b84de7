/*
 * Copies a contact's group size, title text and relationship state onto a ChatActivity. Nothing
 * happens when the process is marked killed, and any exception is logged instead of thrown.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils

internal fun applyContactToChat(contact: Contact?, activity: ChatActivity) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        contact?.let {
            activity.groupSize = it.groupSize?:0


            // This return leaves applyContactToChat itself, so groupSize is already set but the
            // title and edit box stay untouched.
            if (!RelationUtils.hasUnreadCount(it)) {
                return
            }

            // The first parameter keeps its default value.
            RelationUtils.applyEllipsize(value = it.groupSize, textview = activity.binding.titleBar.binding.chatName)
            RelationUtils.setTextWithCount(it.groupSize, activity.binding.titleBar.binding.chatName,
                RelationUtils.pickUnescapedName(it.name, it.displayName))

            // The edit box is hidden when the relationship is dissolved, removed or left.
            activity.binding.editBox.showEdit(!(RelationUtils.isDissolved(it.relationship) ||
                    RelationUtils.isRemoved(it.relationship) ||
                    RelationUtils.isLeft(it.relationship)))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }

}
