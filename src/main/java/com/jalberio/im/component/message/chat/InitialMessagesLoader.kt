/*
 * Runs the first load of a chat screen as one ordered sequence. It handles the space announcement,
 * inserts and scrolls the initial messages, checks the file tasks, starts the message flow,
 * inserts the dismiss message and then sets the community loading state. An exception at any step
 * skips every later step and is only logged.
 */
package com.jalberio.im.component.message.chat

import logging.Logger

import com.jalberio.im.component.utils.AppStatusManager

internal suspend fun loadInitialMessages(activity: ChatActivity, helper: ChatInitHelper) {
    // A killed process returns before any step runs.
    if (AppStatusManager.isProcessKilled()) return
    try {
        // 先处理空间群公告
        activity.communityHelper.handleSpaceAnnouncementInsert()

        // 先加载并插入消息
        val messages = activity.flowHelper.getInitialMessages(
            activity.peerId, helper.activity.isGroupConversation,
            activity.isSpaceConversation, helper.timestampInit
        )
        activity.flowHelper.insertMessages(messages, activity.isFirstLoad)
        // Scrolling runs only after the initial messages have been inserted.
        helper.handleInitialScrolling()

        activity.fileHelper.checkDownloadHvsTask()
        activity.fileHelper.checkUploadHvsTask()
        activity.fileHelper.checkDownloadMltTask(true)
        activity.fileHelper.checkEpisodesPreHeatTask()

        // 启动常规消息流收集
        helper.handleMessageFlow()

        // 再insert解散消息
        activity.communityHelper.handleSpaceDismissInserted()

        // 最后处理圈子加载状态
        activity.communityHelper.handleCommunityLoading()
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
