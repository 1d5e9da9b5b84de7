/*
 * Fetches the contact for the activity's peerId and applies it to the chat screen, skipping both
 * when the process is marked killed.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadGlobalChatContact(activity: ChatActivity) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val contact = ConnectionRepository.fetchContactInfo(activity.peerId)
        // The fetch runs on the caller's dispatcher; applying the contact touches views, so that
        // step switches to Main.
        withContext(Dispatchers.Main) {
            applyContactToChat(contact, activity)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
