/*
 * Collects the shared message flow for the chat screen; each message passes the validity check
 * first, then the shouldSkipInFlow filter, and then reaches SpaceMsgCollector, while onSubscribed
 * runs once the subscription is active.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.flow.onSubscription

/**
 * 负责收集空间消息
 */
internal suspend fun collectSpaceMsgs(helper: ChatFlowHelper, activity: ChatActivity, onSubscribed: suspend () -> Unit){
    // Nothing is collected once the process is flagged as killed.
    if(AppStatusManager.isProcessKilled()) return
    try {
        SpaceMsgFlowFilter(
            SpaceMsgValidityFilter(MessageFlowHub.messageFlow.onSubscription { onSubscribed() }, helper)   // 消息有效性过滤
        ).collect(SpaceMsgCollector(activity, helper))
    }catch (e: Exception){
        e.printStackTrace()
        Logger.error(e.message?:"")
    }
}
