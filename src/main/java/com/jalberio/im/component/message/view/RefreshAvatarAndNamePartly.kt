/*
 * Suspending helper that copies a message's sender name onto the adapter's matching items, then
 * posts a reload of the visible names and avatars for that message.
 */
package com.jalberio.im.component.message.view

import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshAvatarAndNamePartly(activity: MessageActivity, message: Message) {
    activity.adapter.items.forEach { wrapper ->
        val item = wrapper.item
        // An item matches only if both the uid and the original sender name are the same; items
        // still being sent keep their current name.
        if (item is Message && message.uid == item.uid && message.senderOriginalName == item.senderOriginalName && !item.isSendingMessage) {
            item.senderName = message.senderName
        }
    }
    // The updates above run on the caller's dispatcher; switching to Main before posting queues
    // the reload on the list's UI thread after all names are updated.
    withContext(Dispatchers.Main) {
        activity.list.post { activity.adapter.reloadVisibleItemNameAndAvatar(message) }
    }
}
