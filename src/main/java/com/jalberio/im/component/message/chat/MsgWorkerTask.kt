/*
 * Runs one message through the helper's space-message processing, then its direct-message
 * processing, on whichever thread executes it.
 */
package com.jalberio.im.component.message.chat

import com.jalberio.im.component.message.data.Message

/**
 * 用于处理空间消息、单聊消息的任务
 */
internal class MsgWorkerTask(private val helper: ChatFlowHelper, private val msg: Message) : Runnable{
    override fun run() {
        helper.processSpaceMsg(msg)
        helper.processDirectMsg(msg)
    }
}
