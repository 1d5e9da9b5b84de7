/*
 * Watches the app-wide message flow for messages of the profile activity's community that its list
 * does not yet hold, and applies them to the feed list. handleFeedMsgFlow filters the flow and
 * pushes matches into an unbounded channel. A worker coroutine, started on ON_START and cancelled
 * on ON_STOP, drains that channel, checks each message again and posts its handling to the main
 * thread after 300 ms. Messages queued while stopped stay in the channel until the next start, and
 * ON_DESTROY cancels the channel.
 */
package com.jalberio.im.component.feed.helper

import logging.Logger
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.data.MessageComparator
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.isHiddenMessage
import com.jalberio.im.component.utils.extension.isPlaceholder
import com.jalberio.im.component.utils.extension.isSameMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.ChatConstants

class FeedProfileFlowHelper(val activity: FeedProfileActivity) : LifecycleEventObserver {

    init {
        // Registering here lets the activity's lifecycle events start and stop the worker.
        activity.lifecycle.addObserver(this)
    }

    /**
     * UNLIMITED capacity means send never suspends, so the flow collector is never held back by a
     * slow worker.
     */
    private val msgChannel = Channel<Message>(Channel.UNLIMITED)
    private var msgWorkerJob: Job? = null

    /**
     * Must be called explicitly. Collection ends when the activity's lifecycleScope is cancelled,
     * and any exception, including a send to the cancelled channel, is only logged.
     */
    fun handleFeedMsgFlow() = activity.lifecycleScope.launch(Dispatchers.Default) {
        if (AppStatusManager.isProcessKilled()) {
            return@launch
        }

        try {
            // The membership check switches to Main because it reads the adapter's item list.
            MessageFlowHub.messageFlow
                .filter { message ->
                    withContext(Dispatchers.Main) { message.isNewFeedMessage() } && !isHiddenMessage(message)
                }
                .collect {
                    msgChannel.send(it)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }

    /**
     * True only when the message's chat equals communityId and a binary search of the Message
     * items does not find it. A negative result means not found, so the message is new. The search
     * is only meaningful if the items are sorted by MessageComparator.
     */
    private fun Message.isNewFeedMessage(): Boolean {
        val chat = this.chat
        val profileChat = activity.communityId
        if (chat == null || chat != profileChat) {
            return false
        }
        val items = activity.listHelper.adapter.items
        val candidates = items.filterIsInstance<Message>()
        // chat message is in order, so we can use binarySearch
        if (candidates.binarySearch(this, MessageComparator) < 0) {
            return true
        }
        return false
    }

    private fun processIncomingMessage(message: Message?) {
        if (message == null) {
            return
        }

        // An empty list drops the message instead of keeping it for later.
        val isReady = activity.listHelper.adapter.items.isNotEmpty()

        if (isReady) {
            val chat = message.chat
            val profileChat = activity.communityId
            if (chat == null || chat != profileChat) {
                return
            }
            Logger.debug("new feed message incoming: timestamp[${message.timeStamp}] crc[${message.msgCrc}], ready")
            val listHelper = activity.listHelper

            // FEED_ACTION messages are never queued. They only replace any list item that matches
            // their quoted message, refreshing that row.
            if (message.action == ChatConstants.FEED_ACTION) {
                listHelper.adapter.items.forEachIndexed { index, dis ->
                    val msg = dis as Message
                    if (message.content?.quote?.quotedMessage.isSameMessage(msg)) {
                        (listHelper.adapter.items as ArrayList)[index] =
                            message.content!!.quote!!.quotedMessage!!
                        listHelper.adapter.notifyItemChanged(index, 0)
                    }
                }
                return
            }

            // Expired messages are dropped. For example, timeStamp 1000 with communityTTL 500 is
            // dropped once now() reaches 1500.
            if (message.timeStamp!! + message.communityTTL <= ExtensionRunner.now()) {
                return
            }

            // Only messages carrying dataComplexRaw are added to the list.
            if (message.content?.dataComplexRaw != null
            ) {
                // The return leaves processIncomingMessage, so a message already in the list is
                // never queued twice.
                listHelper.adapter.items.forEach { msg ->
                    if ((msg as Message).isSameMessage(message)) {
                        Logger.debug("new feed message incoming: timestamp[${message.timeStamp}] crc[${message.msgCrc}] isSameMessage")
                        return
                    }
                }
                // If index 1 holds a placeholder whose chat is -1 and whose content is null, it is
                // removed before the new message is queued.
                if ((listHelper.adapter.items.size > 1)
                    && (listHelper.adapter.items[1] as Message).content == null
                    && (listHelper.adapter.items[1] as Message).chat != null
                    && (listHelper.adapter.items[1] as Message).chat!! == -1
                    && (listHelper.adapter.items[1] as Message).isPlaceholder()
                ) {
                    (listHelper.adapter.items as ArrayList).removeAt(1)
                    listHelper.adapter.notifyItemRemoved(1)
                }
                Logger.debug("new feed message incoming: timestamp[${message.timeStamp}] crc[${message.msgCrc}] EVENT_NEW_FEED_MESSAGE")
                activity.listHelper.queueMessage(message)
            }
        }
    }

    /**
     * Cancels any earlier worker first, so only one coroutine consumes the channel at a time.
     */
    fun startMsgWorker() = msgWorkerJob.run {
        this?.cancel()
        activity.lifecycleScope.launch(Dispatchers.Default) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                for (message in msgChannel) {
                    Logger.debug(
                        "feed msg worker is working on new message...  channel empty?[${msgChannel.isEmpty}]"
                    )
                    // Checked again because the list may have changed since the message passed the
                    // flow filter.
                    val isNewFeedMessage = withContext(Dispatchers.Main) { message.isNewFeedMessage() }
                    if (isNewFeedMessage) {
                        // postDelayed runs processIncomingMessage on the main thread after 300 ms.
                        activity.recyclerView.postDelayed({
                            processIncomingMessage(message)
                        }, 300)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }.also { msgWorkerJob = it }
        msgWorkerJob?.start()
    }

    /**
     * Only the worker is cancelled. Unread messages stay buffered in the channel.
     */
    fun stopMsgWorker() = Logger.debug("feed msg worker is relaxing...  channel empty?[${msgChannel.isEmpty}]").run {
        msgWorkerJob?.cancel()
        msgWorkerJob = null
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> startMsgWorker()
            Lifecycle.Event.ON_STOP -> stopMsgWorker()
            // Cancelling the channel discards buffered messages, and any later send fails.
            Lifecycle.Event.ON_DESTROY -> msgChannel.cancel()
            else -> {}
        }
    }
}
