/*
 * Applies a contact to the message screen. It always records the group size, and for a group it
 * also rewrites the title and shows or hides the input box based on the membership state. A null
 * contact leaves the activity unchanged.
 */
package com.jalberio.im.component.message.view

import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.utils.extension.appendGroupSize
import com.jalberio.im.component.utils.extension.ellipsizeGroupName
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.isGroup
import com.jalberio.im.component.utils.extension.isGroupDismissed
import com.jalberio.im.component.utils.extension.isGroupDropped
import com.jalberio.im.component.utils.extension.isGroupLeft

internal fun responseGlobalChatsAction(contact: Contact?, activity: MessageActivity) {
    contact?.apply {
        // A missing group size is stored as 0.
        activity.groupSize = groupSize ?: 0
        if (contact.isGroup()) {
            // Both calls write to the same title view; the name is ellipsized first, then the size
            // is appended to the name from getContactName.
            ellipsizeGroupName(groupSize = groupSize, textView = activity.title_2)
            appendGroupSize(groupSize, activity.title_2, getContactName(name, displayName))
            //没有离开群组的情况下，才显示输入框
            activity.input.showEdit(!relationship.isGroupLeft()
                    && !relationship.isGroupDropped()
                    && !relationship.isGroupDismissed())
        }
    }
}
