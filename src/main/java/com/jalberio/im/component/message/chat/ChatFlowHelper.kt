/*
 * Keeps a chat screen's message list in time order as history loads and new messages arrive. Each
 * handle*MsgFlow function loads the first page of history when its source flow is subscribed and
 * passes it to insertMessages, which merges it into the adapter in one sorted pass. In the
 * community flow, live messages that pass the chat and duplicate checks are queued on channel,
 * except messages being sent, which are posted straight to the list view. A worker that runs
 * between ON_START and ON_STOP takes queued messages one at a time onto the main thread. There the
 * processor for the conversation type inserts each one with insertMessage, adding date wrappers as
 * needed.
 */
package com.jalberio.im.component.message.chat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.chat.model.ChatViewModel
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.data.MessageComparator
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.getMessageSummary
import com.jalberio.im.component.utils.extension.getVideoEpisodeData
import com.jalberio.im.component.utils.extension.isAlritixPeer
import com.jalberio.im.component.utils.extension.isCommunityChat
import com.jalberio.im.component.utils.extension.isHvsMessage
import com.jalberio.im.component.utils.extension.isSelfSent
import com.jalberio.im.component.utils.extension.isUniverseCommunity
import com.jalberio.im.component.utils.extension.launchDelayed
import com.jalberio.im.component.utils.extension.substringSafe
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger
import Peers.AppConstants
import Peers.ChatConstants

/**
 * Registers itself as a lifecycle observer of the activity, so starting and stopping the worker
 * and closing the channel follow the activity's ON_START, ON_STOP and ON_DESTROY.
 */
class ChatFlowHelper(private val activity: ChatActivity) : LifecycleEventObserver {

    /**
     * Unbounded queue of live messages, so trySend never has to wait. Messages sent while the
     * activity is stopped stay queued until the next ON_START starts a new worker; once ON_DESTROY
     * closes the channel, trySend fails and they are dropped.
     */
    internal val channel = Channel<Message>(Channel.UNLIMITED)
    /**
     * Orders list wrappers by timestampOrCurrent. insertMessage's binary search and
     * insertMessages' sort both use it, so date wrappers and messages interleave by time.
     */
    val comparator = compareBy<MessageAdapter.Wrapper<*>> { it.timestampOrCurrent() }
    /**
     * Current draining job, null while stopped; startMsgWorker cancels any previous one first, so
     * at most one worker drains the channel.
     */
    private var msgWorker: Job? = null

    init {
        // The observer is added from the constructor. If the activity is already past ON_START,
        // the lifecycle replays that event to the new observer, which starts the worker at once.
        activity.lifecycle.addObserver(this)
    }

    /**
     * Inserts one live message at its sorted place in adapter.items, adding a date wrapper in
     * front of it when needed. Only the inserted range is notified, so only those rows change.
     * Returns the adapter it changed.
     */
    private fun insertMessage(message: Message): MessageAdapter {
        val adapter = activity.adapter
        // Read before inserting. It is true when the list cannot scroll further down and the
        // message is not from a space, or whenever isSendingMessage is set; && binds tighter than
        // ||, so a sending message always scrolls.
        val wasInBottom =
            !activity.binding.list.canScrollVertically(1) && !message.fromSpace || message.isSendingMessage

        // This is the index of an equal-time item, or of the last item that sorts strictly
        // earlier, and in those cases the message goes right after it. The index is -1 when the
        // list is empty or every item is later.
        val bsIndex = adapter.items.binarySearchInsert(MessageAdapter.Wrapper(message), comparator)
        // An empty list gets a date wrapper and then the message, notified as two inserts at 0.
        if (adapter.items.isEmpty()) {
            val dateWrapper = MessageAdapter.Wrapper(Date(message.timestampOrCurrent()))
            val messageWrapper = MessageAdapter.Wrapper(message)
            adapter.items.add(dateWrapper)
            adapter.items.add(messageWrapper)
            adapter.notifyItemRangeInserted(0, 2)
        } else if (bsIndex == -1) {
            val date = adapter.items[0].timestampOrCurrent()
            if (!DateFormatter.isSameDay(message.timestampOrCurrent(), date)) {
                // Adding the message first and then the date at index 0 leaves the date in front
                // of it.
                adapter.items.add(0, MessageAdapter.Wrapper(message))
                adapter.items.add(
                    0,
                    MessageAdapter.Wrapper(Date(message.timestampOrCurrent()))
                )
                adapter.notifyItemRangeInserted(0, 2)
            } else {
                adapter.items.add(1, MessageAdapter.Wrapper(message))
                adapter.notifyItemInserted(1)
            }
        } else if (bsIndex in 0..adapter.items.lastIndex) {

            val previousDateSameFiveMinute =
                adapter.isPreviousDateSameFiveMinute(bsIndex, message.timestampOrCurrent(), adapter.items)

            adapter.items.add(
                bsIndex + 1,
                MessageAdapter.Wrapper(message)
            )
            // The date wrapper is added at the same index after the message, so it lands in front
            // of it.
            if (!previousDateSameFiveMinute)
                adapter.items.add(
                    bsIndex + 1,
                    MessageAdapter.Wrapper(Date(message.timestampOrCurrent()))
                )

            adapter.notifyItemRangeInserted(
                bsIndex + 1,
                if (previousDateSameFiveMinute) 1 else 2
            )
        }

        // The scroll is posted to the view's queue, so it runs after this insertion and its notify
        // calls have returned.
        if (wasInBottom)
            activity.binding.list.post {
                activity.adapter.scrollToBottom()
            }
        //Add hvs message to visible list
        if (message.isHvsMessage()) {
            // Prepended to the static list on MessageAdapter, so the newest such message comes
            // first there.
            MessageAdapter.hvsVisibleMessageList.add(0, message)
        }
        adapter.refreshDataArray()
        // Only while the app is in the background does a message of type 160 also go out on the
        // event bus, carrying the message itself.
        if (AppStatusManager.isInBackground &&
            MessageHolders.getMsgType(message) == 160
        ) {
            LiveEventBus.get(
                "event_unplayed_voice_message",
                Message::class.java
            ).postDelay(message, 0L)
        }
        return adapter
    }

    /**
     * Merges a page of messages into adapter.items in one pass and refreshes the whole list. Null
     * or empty input changes nothing, and messages that fail isMessageValid (other chat or already
     * shown) are skipped.
     */
    fun insertMessages(messages: List<Message>?, isFirstLoad: Boolean = false) {

        if (messages.isNullOrEmpty()) {
            return
        }
        val adapter = activity.adapter
        val localList = mutableListOf<MessageAdapter.Wrapper<out Any>>()

        // Whether a date wrapper is needed is decided against the last wrapper built so far, not
        // against adapter.items, so the page's own order decides where the wrappers fall.
        messages.forEachIndexed { index, message ->
            if (isMessageValid(message)) {

                // The first message of the page always gets its own date wrapper, as long as it
                // passes the check.
                if (index == 0) {
                    val dateWrapper = MessageAdapter.Wrapper(Date(message.timestampOrCurrent()))
                    val messageWrapper = MessageAdapter.Wrapper(message)

                    localList.add(dateWrapper)
                    localList.add(messageWrapper)
                } else {

                    // Compared with the last wrapper in localList; when the adapter reports it is
                    // not within the same five minutes, a date wrapper goes before this message.
                    val previousDateSameFiveMinute =
                        adapter.isPreviousDateSameFiveMinute(
                            i = localList.lastIndex,
                            timeToCompare = message.timestampOrCurrent(),
                            itemList = localList
                        )

                    if (!previousDateSameFiveMinute) {
                        localList.add(
                            MessageAdapter.Wrapper(
                                Date(message.timestampOrCurrent())
                            )
                        )
                    }

                    localList.add(MessageAdapter.Wrapper(message))
                }
            }
        }
        // localList goes in front and the whole is put in time order, so a message newer than those
        // shown (read again with the history after it came) goes after them, where isMessageValid's
        // binary search finds it. The plus operator builds a new list rather than changing
        // adapter.items in place.
        val items = (localList + adapter.items).sortedWith(comparator).toMutableList()
        // The cast is unchecked only in its generic type. sortedWith is stable, so a date wrapper
        // keeps its place before a message with the same timestamp, and on equal times the new
        // items stay ahead of those already shown.
        @Suppress("UNCHECKED_CAST")
        adapter.items = items as MutableList<MessageAdapter.Wrapper<*>>
        // A first load replaces what was shown, and later loads may place new items anywhere in
        // the sorted list, so either way the whole list is refreshed.
        adapter.notifyDataSetChanged()
        // Runs after the notify call, in the same order insertMessage uses.
        adapter.refreshDataArray()

    }
    /**
     * Accepts a message only if its chat matches activity.peerId and it is not already among the
     * shown messages. The Message items are copied into a new list and binary searched with
     * MessageComparator, so that list must already be in MessageComparator's order. A non-negative
     * result means a match, so the message is rejected; each call walks the whole adapter list.
     */
    internal fun isMessageValid(message: Message): Boolean {
        val chatId = message.chat
        if (chatId == null || chatId != activity.peerId) {
            return false
        }
        return activity.adapter.items.filter { it.item is Message }
            .map { it.item as Message }.binarySearch(message, MessageComparator) < 0
    }

    /**
     * Handles a message in a community chat and ignores messages for any other chat. In a universe
     * community only messages whose action is UNIVERSE_ACTION are inserted. isBusy is set true
     * whenever isSelfSent is false, then the message is inserted and logged.
     */
    internal fun processAlritixMsg(message: Message) {
        if (message.chat.isCommunityChat()) {
            if (activity.peerId.isUniverseCommunity() &&
                (message.action == null || message.action != ChatConstants.UNIVERSE_ACTION)
            ) return
            MessageAdapter.isBusy = !message.isSelfSent()
            insertMessage(message)
            Logger.d(
                """
            "insert alritix message type[${MessageHolders.getMsgType(message)}] ,name:[${message.communityContact?.name}], " +
                                "sender name:[${message.senderContact.getContactName()}], " +
                                "is user-self msg?[${message.isSendingMessage}], " +
                                "date:[${DateFormatter.formatDate(message.timeStamp)}], " +
                                "content:[${message.getMessageSummary().substringSafe(0, 12)}] timestamp:${message.timeStamp}"
        """.trimIndent()
            )
        }
    }

    /**
     * Replaces any running worker with a new one on lifecycleScope. The for loop suspends while
     * the channel is empty and ends only when the job is cancelled or the channel is closed and
     * drained. onStateChanged ignores the returned value.
     */
    private fun startMsgWorker(): Boolean? {
        msgWorker?.cancel()
        msgWorker = activity.lifecycleScope.launch(Dispatchers.Default) {
            // drain queued messages and hand them to the matching processor on the main thread
            for (message in channel) {
                // NonCancellable lets a message already taken from the channel finish on the main
                // thread even if ON_STOP cancels the worker meanwhile, so it is not left
                // half-processed.
                withContext(Dispatchers.Main + NonCancellable) {
                    // The checks run in this order for each message, so a space conversation wins
                    // over a community peer id, and anything else is handled as direct.
                    when {
                        activity.isSpaceConversation -> processSpaceMsg(message)
                        activity.peerId.isCommunityChat() -> processAlritixMsg(message)
                        else -> processDirectMsg(message)
                    }
                }
            }
        }
        return msgWorker?.start()
    }

    /**
     * Cancels the worker but leaves the channel open, so later messages keep queuing for the next
     * start.
     */
    private fun stopMsgWorker() {
        Logger.d("msg worker is relaxing...  channel empty?[${channel.isEmpty}]")
        msgWorker?.cancel()
        msgWorker = null
    }


    /**
     * Space counterpart of processAlritixMsg, and it does nothing outside space conversations.
     * After the insert, file follow-ups go through activity.launchDelayed rather than being called
     * directly as in processDirectMsg: hvs download and upload checks for a dataFile, the mlt
     * download check for dataFileMlt, and the episode pre-heat check for video episode data.
     */
    internal fun processSpaceMsg(message: Message): Any {
        if (activity.isSpaceConversation) {
            if (activity.peerId.isUniverseCommunity() &&
                (message.action == null || message.action != ChatConstants.UNIVERSE_ACTION)
            ) return Unit

            MessageAdapter.isBusy = !message.isSelfSent()
            insertMessage(message)
            Logger.d(
                """
            "insert space message type[${MessageHolders.getMsgType(message)}] ,name:[${message.communityContact?.name}], " +
                                "sender name:[${message.senderContact.getContactName()}], " +
                                "is user-self msg?[${message.isSendingMessage}], " +
                                "date:[${DateFormatter.formatDate(message.timeStamp)}], " +
                                "content:[${message.getMessageSummary().substringSafe(0, 12)}] timestamp:${message.timeStamp}"
        """.trimIndent()
            )
            if (message.content?.dataFile != null) {
                activity.launchDelayed {
                    activity.fileHelper.checkDownloadHvsTask()
                    activity.fileHelper.checkUploadHvsTask()
                }
            }
            if (message.content?.dataFileMlt != null) {
                activity.launchDelayed {
                    activity.fileHelper.checkDownloadMltTask()
                }
            }
            if (message.getVideoEpisodeData() != null) {
                activity.launchDelayed {
                    activity.fileHelper.checkEpisodesPreHeatTask()
                }
            }
        }
        return Unit
    }

    /**
     * ON_START and ON_STOP tie the worker to the started period; ON_DESTROY closes the channel for
     * good.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                startMsgWorker()
            }
            Lifecycle.Event.ON_STOP -> {
                stopMsgWorker()
            }
            Lifecycle.Event.ON_DESTROY -> {
                // ON_STOP has already cancelled the worker by now, so any messages still queued
                // are not processed.
                channel.close()
            }
            else -> {
            }
        }
    }

    /**
     * Stops the worker ahead of ON_STOP; the channel stays open until ON_DESTROY.
     */
    fun readyToDestroy() {
        stopMsgWorker()
    }

    /**
     * 更新space 消息的sender name
     */
    internal fun updateSpaceMsgSenderName(message: Message) {
        val items = activity.adapter.items
        // The update runs only when isSpaceConversation is false.
        if (activity.isSpaceConversation.not()) {
            items.forEach {
                val item = it.item
                if (item is Message) {

                    // Matches every shown message with the same uid and senderOriginalName; a
                    // sending message or an empty senderName never overwrites.
                    if (message.uid == item.uid &&
                        message.senderOriginalName == item.senderOriginalName &&
                        !message.isSendingMessage &&
                        message.senderName.isNotEmpty()
                    ) {
                        // Changes the shown Message object in place; nothing here notifies the
                        // adapter.
                        item.senderName = message.senderName
                    }
                }
            }
        }
    }

    /**
     * Binary search over a list already ordered by comparator. Example: for times [1, 3, 5] and 4,
     * mid 1 (3 < 4) sets result 1 and low 2, then mid 2 (5 > 4) sets high 1. The loop ends and
     * returns 1, so 4 goes at index 2. ushr keeps the midpoint non-negative even if low + high
     * overflows.
     */
    fun <T> List<T>.binarySearchInsert(element: T, comparator: Comparator<in T>): Int {
        var low = 0
        var high = lastIndex
        var result = -1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = this[mid]
            val compare = comparator.compare(midVal, element)
            when {
                compare < 0 -> {
                    result = mid
                    low = mid + 1
                }
                compare > 0 -> high = mid - 1
                else -> return mid
            }
        }
        return result
    }

    /**
     * Emits the running result of operation after each upstream value, starting from initial,
     * which is itself never emitted. Example: values 1, 2, 3 with initial 0 and addition emit 1,
     * 3, 6.
     */
    suspend inline fun <T, R> Flow<T>.foldNewMsg(
        initial: R,
        crossinline operation: suspend (acc: R, T) -> R
    ): Flow<R> = flow {
        var accumulator = initial
        this@foldNewMsg.collect { value ->
            accumulator = operation(accumulator, value)
            emit(accumulator)
        }
    }

    /**
     * Loads a page of history on the IO dispatcher, up to MESSAGE_FETCH_THRESHOLD messages with
     * isUp true, between the fixed large constant and 0.
     */
    suspend fun getInitialMessages(
        entityId: Int,
        fromGroup: Boolean = false, fromUniverseCommunity: Boolean = false,
        timestamp: Long
    ): List<Message>? {
        return withContext(Dispatchers.IO) {
            MessageRepository.fetchMessageList(
                entityId = entityId,
                timestampFrom = 1152921504606846975L,
                timestampTo = 0L,
                sizeLimit = ChatViewModel.MESSAGE_FETCH_THRESHOLD,
                isUp = true, fromGroup = fromGroup, fromUniverseCommunity = fromUniverseCommunity, timeStamp = timestamp
            )
        }
    }

    /**
     * Fetches up to maxNum messages with isUp false, bounded below by the newest shown message's
     * timeStamp, or by 0 when nothing is shown. There is no dispatcher switch here, so the fetch
     * runs in the caller's context.
     */
    suspend fun getLatestMessages(
        entityId: Int, maxNum: Int = 80,
        fromGroup: Boolean = false, fromUniverseCommunity: Boolean = false, timestamp: Long
    ): List<Message>? {
        val minId = activity.adapter.getLatestMessage()?.timeStamp ?: 0L
        var remoteMessages = MessageRepository.fetchMessageList(
            entityId = entityId,
            timestampFrom = 1152921504606846975L,
            timestampTo = minId,
            sizeLimit = maxNum,
            isUp = false,
            fromGroup = fromGroup,
            fromUniverseCommunity = fromUniverseCommunity,
            timeStamp = timestamp
        )
        if (remoteMessages.isNullOrEmpty()) {
            // retry without the lower timestamp bound
            var times = 20
            var messageLimit = times * 2
            loop@ while (times-- > 0) {
                // messageLimit doubles each pass, 80, 160, and so on up to 41,943,040 on the
                // twentieth, which still fits in an Int. coerceAtMost(40) makes every request ask
                // for 40.
                messageLimit *= 2
                remoteMessages = MessageRepository.fetchMessageList(
                    entityId = entityId,
                    timestampFrom = 1152921504606846975L,
                    timestampTo = 0L,
                    sizeLimit = messageLimit.coerceAtMost(40),
                    isUp = false,
                    fromGroup = fromGroup,
                    fromUniverseCommunity = fromUniverseCommunity
                )
                if (!remoteMessages.isNullOrEmpty()) {
                    break@loop
                }
            }
        }
        return remoteMessages
    }

    /**
     * Forwards the upstream until durationMillis has passed, then completes normally, because
     * withTimeoutOrNull turns the timeout into a null result that is dropped.
     */
    fun <T> Flow<T>.takeUntilTimeout(durationMillis: Long): Flow<T> {
        return flow {
            withTimeoutOrNull(durationMillis) {
                this@takeUntilTimeout.collect { emit(it) }
            }
        }
    }

    /**
     * Does nothing outside space conversations. The block passed to collectSpaceMsgs fetches
     * history through getInitialMessages and inserts it on Main, because insertMessages changes
     * the adapter.
     */
    fun handleSpaceMsgFlow() {
        if (activity.isSpaceConversation)
            activity.lifecycleScope.launch(Dispatchers.Default) {
                // The history is read once the space flow is subscribed, so a message that comes meanwhile is collected after it.
                collectSpaceMsgs(this@ChatFlowHelper, activity) {
                    val messages = getInitialMessages(activity.peerId, fromGroup = true, timestamp = 0L)
                    withContext(Dispatchers.Main) { insertMessages(messages, isFirstLoad = true) }
                }
            }
    }

    /**
     * Direct-chat counterpart: DirectMsgFlowLauncher gets the helper, the activity, the launched
     * scope and the same kind of history block, without the group flag.
     */
    fun handleDirectMsgFlow() {
        if (activity.isSpaceConversation.not()) {
            activity.lifecycleScope.launch(Dispatchers.Default) {
                // The history is read once the direct flow is subscribed, so a message that comes meanwhile is collected after it.
                DirectMsgFlowLauncher(this@ChatFlowHelper, activity)(this) {
                    val messages = getInitialMessages(activity.peerId, timestamp = 0L)
                    withContext(Dispatchers.Main) { insertMessages(messages, isFirstLoad = true) }
                }
            }
        }
    }

    /**
     * Only for community peers. The universe-community flag goes to the history fetch. A live
     * message is collected only if it passes isMessageValid, run on Main because it scans
     * adapter.items, and isAlritixPeer for its chat.
     */
    fun handleAlritixMsgFlow() {
        if (activity.peerId.isCommunityChat()) {
            activity.lifecycleScope.launch(Dispatchers.Default) {
                // The history is read once the chat flow is subscribed, so a message that comes meanwhile is collected after it.
                val alritixFilterFlow = MessageFlowHub.chatFlow
                    .onSubscription {
                        val messages = getInitialMessages(
                            activity.peerId,
                            fromGroup = true,
                            fromUniverseCommunity = activity.peerId.isUniverseCommunity(),
                            timestamp = 0L
                        )
                        withContext(Dispatchers.Main) { insertMessages(messages, isFirstLoad = true) }
                    }
                    .filter { withContext(Dispatchers.Main) { isMessageValid(it) } }
                    .filter { isAlritixPeer(it.chat) }
                // Recall actions are not inserted and go to initHelper.handleMessageRecall. The
                // duplicate check runs when each message reaches the filter, so a message already
                // shown from the history page is dropped.
                alritixFilterFlow.collect { msg ->
                    if (msg.action == ChatConstants.ACTION_RECALL) {
                        activity.initHelper.handleMessageRecall(msg)
                    } else {
                        if (msg.isSendingMessage) {
                            // Sending messages are handled on the view's UI thread; other
                            // non-recall messages go to the channel.
                            activity.binding.list.post { processAlritixMsg(msg) }
                        } else channel.trySend(msg)
                    }
                }
            }
        }
    }

    /**
     * Handles a direct-chat message and does nothing in a space conversation. For messages not
     * from a group and not from RESERVED_SENDER_ID, the sender contact is swapped for the cached
     * one keyed by its peerId (-1 when there is no contact), and the conversation name and voip
     * entrance are updated. File checks run right after the insert.
     */
    fun processDirectMsg(message: Message): Any {
        if (activity.isSpaceConversation.not()) {
            MessageAdapter.isBusy = !message.isSelfSent()
            if (!message.fromGroup && message.sender != AppConstants.RESERVED_SENDER_ID) {
                //refill new message contact with correct info.
                val cacheContact =
                    ConnectionRepository.cacheContacts[message.senderContact?.peerId ?: -1]
                if (cacheContact != null)
                    message.senderContact = ConnectionRepository.cacheContacts[message.senderContact?.peerId ?: -1]
                activity.initHelper.handleConversationName(message.senderName)
                activity.initHelper.handleVoipEntrance(message.senderContact)
            }

            // store the new message
            insertMessage(message)

            Logger.d("insert direct message chat[${message.chat}]sender:[${message.senderName}], date:[${DateFormatter.formatDate(message.timeStamp)}], content:[${message.getMessageSummary()}] timestamp:${message.timeStamp}")
            if (message.content?.dataFile != null) {
                activity.fileHelper.checkDownloadHvsTask()
                activity.fileHelper.checkUploadHvsTask()
            }
            if (message.content?.dataFileMlt != null) {
                activity.fileHelper.checkDownloadMltTask()
            }
            if (message.getVideoEpisodeData() != null) {
                activity.fileHelper.checkEpisodesPreHeatTask()
            }
        }
        return Unit
    }

}
