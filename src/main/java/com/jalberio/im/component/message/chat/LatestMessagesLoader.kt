/*
 * Fetches the latest messages for the current peer, passing 200 and the current time, and inserts
 * them into the chat. Failures are logged, not rethrown.
 */
package com.jalberio.im.component.message.chat

import logging.Logger

import com.jalberio.im.component.utils.AppStatusManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadLatestMessages(activity: ChatActivity, helper: ChatInitHelper) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        // The fetch runs on the caller's dispatcher, and only the insert switches to Main.
        val nlMsgList = activity.flowHelper.getLatestMessages(
            activity.peerId, 200, helper.activity.isGroupConversation,
            activity.isSpaceConversation, System.currentTimeMillis())
        withContext(Dispatchers.Main) {
            activity.flowHelper.insertMessages(nlMsgList, activity.isFirstLoad)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
