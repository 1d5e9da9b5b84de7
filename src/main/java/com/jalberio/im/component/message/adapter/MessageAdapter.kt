/*
 * Backs a chat RecyclerView with one flat list in which each entry is either a message or a Date
 * header, and hands view creation and binding to MessageHolders along with per-view click tables
 * and payloads for partial refreshes. Deleting rows, clearing quotes and toggling the empty
 * placeholder all edit items in place, send the matching notify calls, and then call
 * refreshDataArray to rebuild the derived lists: the activity's image viewer messages,
 * contactAudioMessageList and mltAllMessageList. The suspend polling tasks run on Dispatchers.IO
 * over the companion's shared lists. They query DownloadRepository, write progress into each
 * message, and post row refreshes back to the main thread, skipping those refreshes while the user
 * is dragging. Rows are found by linear scans, either by crc alone or by timestamp, sender and crc
 * together.
 */
package com.jalberio.im.component.message.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.ContentFileDownloadStateData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.data.MessageComparator
import com.jalberio.im.component.message.data.MessageImageViewerComparator
import com.jalberio.im.component.message.view.ChatRecyclerView
import com.jalberio.im.component.message.viewholder.AbsViewHolder
import com.jalberio.im.component.message.viewholder.BaseMessageViewHolder
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.currentTimestamp
import com.jalberio.im.component.utils.extension.fileName
import com.jalberio.im.component.utils.extension.isHvsMessage
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.isMessageFileComplete
import com.jalberio.im.component.utils.extension.isMltMessage
import com.jalberio.im.component.utils.extension.isFileReady
import com.jalberio.im.component.utils.extension.isPhotoMessage
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.getOffloadedPath
import com.jalberio.im.component.utils.extension.checkViewerType
import com.jalberio.im.component.utils.extension.runOnMain
import com.jalberio.im.component.utils.extension.runOnMainDelayed
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.component.utils.extension.supportsImageViewer
import com.jalberio.im.core.BaseActivity
import Peers.ChatConstants
import Peers.DownloadPriority
import Peers.NativeClassHolder
import unnamed.LoginRepository
import java.util.Collections
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes an optional RecyclerView whose context, when it is a ChatActivity, supplies the view model
 * and the image viewer list. entityId is the id passed to deleteMessages. The adapter registers
 * itself as the default OnMessageClickListener.
 */
class MessageAdapter(
    recyclerView: RecyclerView?,
    val peerId: Int,
    val entityId: Int,
    val isGroup: Boolean = false,
    val isCommunity: Boolean = false
) : RecyclerView.Adapter<AbsViewHolder<*>>(), MessageHolders.OnMessageClickListener {

    var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Adapter positions are indices into this list, so every insertion or removal must be paired
     * with the matching notify call. Entries hold a Message, a Date header, or the empty-holder
     * Message added by toggleEmptyPlaceHolder.
     */
    var items: MutableList<Wrapper<*>> = mutableListOf()

    /**
     * Creates holders for each view type and performs every bind. Its getMsgType decides which
     * view type an item gets.
     */
    private val holders = MessageHolders()

    private var dateHeadersFormatter: DateFormatter.DateHeaderFormatter? = null

    var onMessageViewClickListener: MessageHolders.OnMessageViewClickListener? = null

    /**
     * Defaults to this adapter, whose onMessageClick only logs, until a caller replaces it.
     * release sets it to null.
     */
    var onMessageClickListener: MessageHolders.OnMessageClickListener? = this

    var onMessageViewLongClickListener: MessageHolders.OnMessageViewLongClickListener? = null

    var onMessageLongClickListener: MessageHolders.OnMessageLongClickListener? = null

    /**
     * Kept so that scroll state can be checked and weakActivity resolved. release clears it.
     */
    var recyclerView: RecyclerView? = recyclerView

    /**
     * Resolved once, from the context of the RecyclerView given at construction. It keeps that
     * value even after release clears recyclerView.
     */
    internal val activity: ChatActivity? = this.recyclerView?.context as? ChatActivity
    /**
     * Read again on every access, so it becomes null once release clears recyclerView. The polling
     * tasks post their UI work through it.
     */
    private val weakActivity: BaseActivity? get() = this.recyclerView?.context as? BaseActivity

    /**
     * Keyed by view id, filled by registerViewClickListener and passed into every bind.
     */
    private val viewClickListenersArray = SparseArray<MessageHolders.OnMessageViewClickListener>()

    private val viewLongClickListenersArray = SparseArray<MessageHolders.OnMessageViewLongClickListener>()

    /**
     * Counts the wrappers toggled on in selection mode. It changes only through the increment and
     * decrement helpers, and each of them reports the new count to selectionListener.
     */
    private var selectedItemsCount = 0

    var isPopMenuShowing = false

    fun getDateHeadersFormatter(): DateFormatter.DateHeaderFormatter? {
        return null
    }

    /**
     * When this is non-null, a long click switches on selection mode and clicks toggle selection
     * instead of notifying the click listeners.
     */
    private var selectionListener: SelectionListener? = null

    private fun incrementSelectedItemsCount() {
        selectedItemsCount++
        notifySelectionChanged()
    }

    /**
     * Selection mode stays on while at least one item remains selected. For example, going from 1
     * to 0 turns it off.
     */
    private fun decrementSelectedItemsCount() {
        selectedItemsCount--
        if (selectedItemsCount > 0) {
            isSelectionModeEnabled = true
        } else {
            isSelectionModeEnabled = false
        }

        notifySelectionChanged()
    }

    /**
     * Collects messages whose isMultiSelected is true, in list order. This flag lives on Message
     * and is separate from Wrapper.isSelected. An empty items list gives a fresh empty list.
     */
    val multiSelectedMessages: ArrayList<Message>
        get() =
            if (items.isNotEmpty()) {
                val resultArray = arrayListOf<Message>()
                items.forEach {
                    if (it.item is Message && (it.item as Message).isMultiSelected == true)
                        resultArray.add(it.item as Message)
                }
                resultArray
            } else
                arrayListOf()

    /**
     * Reads items[0], which may be a Date header. Falls back to the current time when the list is
     * empty.
     */
    val minTimeStampOfList: Long
        get() =
            if (items.isEmpty()) currentTimestamp()
            else items[0].timestampOrCurrent()

    /**
     * Pairs a display item with the adapter-level selection flag that clicks toggle in selection
     * mode.
     */
    class Wrapper<DATA>(val item: DATA, var isSelected: Boolean = false) {
        // A message gives its own timestamp and a Date header gives its epoch millis. Any other
        // item gives the current time.
        fun timestampOrCurrent(): Long {
            return when (item) {
                is Message -> {
                    (item as Message).timestampOrCurrent()
                }
                is Date -> {
                    (item as Date).time
                }
                else -> {
                    currentTimestamp()
                }
            }
        }
    }

    // a message counts as duplicate when it repeats an announcement, a unique action or an existing crc/time pair
    private fun checkDuplicate(newMsg: Message): Boolean {
        // Scans every item and returns on the first match; only Message items are compared. An
        // ACTION_UNIQUE message counts as a duplicate as soon as any existing message has that
        // same action, whatever its time.
        for (wrapper in items) {
            if (wrapper.item is Message) {
                val message = wrapper.item as Message
                if (newMsg.fromSpace && newMsg.action == ChatConstants.ACTION_ANNOUNCEMENT &&
                    newMsg.timeStamp == message.timeStamp
                ) {
                    return true
                }
                if (newMsg.action == ChatConstants.ACTION_UNIQUE && newMsg.action == message.action) {
                    return true
                }
                if (message.msgCrc == newMsg.msgCrc && message.timeStamp == newMsg.timeStamp) {
                    return true
                }
            }
        }
        return false
    }

    @MainThread
    private fun generateDateHeadersNew(messages: List<Message>) {
        activity?.let {
            val list = mutableListOf<Wrapper<*>>()
            messages.forEachIndexed { index, message ->
                if (index == 0) {
                    list.add(0, Wrapper(message))
                    list.add(0, Wrapper(Date(message.timestampOrCurrent())))
                } else {
                    list.add(index, Wrapper(message))
                    val lastItem = messages[index - 1]
                    if (DateFormatter.isWithinFiveMinutes(
                            message.timestampOrCurrent(),
                            lastItem.timestampOrCurrent()
                        )
                    ) {
                        //not put time header when two message in five min
                    } else {
                        items.add(index, Wrapper(Date(message.timestampOrCurrent())))
                    }
                }

            }
        }

    }

    /**
     * Does nothing without a ChatActivity and sends no notify calls. Starting from an empty list,
     * the first message is placed behind a Date header, and every later message is inserted at its
     * own input index. For example, [A, B] gives [Date(A), B, A].
     */
    @MainThread
    private fun generateDateHeaders(messages: List<Message>) {
        activity?.let {
            messages.forEachIndexed { index, message ->
                if (items.isEmpty()) {
                    items.add(0, Wrapper(message))
                    items.add(0, Wrapper(Date(message.timestampOrCurrent())))
                } else {
                    items.add(index, Wrapper(message))
                }
            }
        }
    }

    /**
     * Casts to ChatRecyclerView, so the attached view must be one. The last index of items is
     * passed as the target.
     */
    fun scrollToBottom(smooth: Boolean = false) {
        recyclerView?.let {
            (it as ChatRecyclerView).scrollToBottom(smooth, items.lastIndex)
        }
    }

    /**
     * Only asks the view model to delete the message. The row itself is removed separately, by
     * performRealSingleDeleteUI.
     */
    fun performSingleDeleteDeso(msgToRemoved: Message) {
        activity?.model?.deleteMessage(msgToRemoved)
    }

    /**
     * Clears the quoted content in every row that quotes the removed message and rebinds each of
     * those rows, then rebuilds the derived lists. If it meets a position that is not a Message,
     * it stops there without rebuilding.
     */
    fun performQuoteUnavailable(quoteRemovedMsg: Message) {
        val affectedQuoteValue = getPositionsByQuoteMessage(quoteRemovedMsg)

        if (affectedQuoteValue.isNotEmpty()) {
            for (position in affectedQuoteValue) {
                if (items[position].item !is Message) return
                (items[position].item as Message).content?.quote?.quotedMessage?.content = null
                notifyItemChanged(position)
            }
            refreshDataArray()
        } else
            return
    }

    /**
     * Runs on the main dispatcher in the activity's lifecycle scope, so nothing happens without a
     * ChatActivity. A message is removed when any list in deleteList holds an entry with the same
     * timestamp and crc. The sender keys of deleteList are not consulted.
     */
    fun performRealMultiDelete(deleteList: SparseArray<java.util.ArrayList<Message>>) {
        activity?.lifecycleScope?.launch(Dispatchers.Main) {
            // Walks a snapshot in reverse and looks up each row's current index again. This is
            // needed because a Date header beside an earlier removal may already have shifted
            // positions.
            val unwrappedItems = items.toMutableList()
            for (wrapper in unwrappedItems.asReversed()) {
                val i = items.indexOf(wrapper)
                if (i < 0 || wrapper.item !is Message) continue
                val item = wrapper.item as Message
                val originalTimeStamp = item.timeStamp
                val originalMsgCrc = item.msgCrc

                val removeCondition =
                    (0 until deleteList.size()).any { position ->
                        deleteList.valueAt(position).any { recordedItem ->
                            recordedItem.timeStamp == originalTimeStamp && recordedItem.msgCrc == originalMsgCrc
                        }
                    }

                if (removeCondition) {
                    // When the removed message is the last row and sits right after a Date header,
                    // the header goes too. For example, deleting B from [Date, A, Date, B] leaves
                    // [Date, A] and reports a removed range starting at 2 with size 2.
                    if (i == items.lastIndex && i >= 1) {
                        val datePlaceHolder = items[i - 1]
                        if (datePlaceHolder.item is Date) {
                            items.remove(wrapper)
                            items.remove(datePlaceHolder)
                            notifyItemRangeRemoved(i - 1, 2)
                            notifyItemRangeChanged(i - 1, items.size - i)
                            continue
                        }
                    } else if (i != items.lastIndex && i >= 1) {
                        val datePlaceHolder = items[i - 1]
                        if (items[i + 1].item is Date && datePlaceHolder.item is Date) {
                            items.remove(wrapper)
                            items.remove(datePlaceHolder)
                            notifyItemRangeRemoved(i - 1, 2)
                            notifyItemRangeChanged(i - 1, items.size - i)
                            continue
                        }
                    }

                    // Otherwise only the message row is removed, and every row after it is
                    // rebound.
                    items.remove(wrapper)
                    notifyItemRemoved(i)
                    notifyItemRangeChanged(i, items.size - i)
                }
            }

            // Rebuilds the derived lists once, after all removals are done.
            refreshDataArray()
        }
    }

    /**
     * 遍历选中删除的列表，按发送者分组后交给 ViewModel 删除
     */
    fun performMultiDelete() {
        // Groups the selected messages by sender, with a null sender stored under key 0. The first
        // pass creates each sender's list so that the second pass can fill those lists in list
        // order.
        activity?.let {
            val deleteList = SparseArray<ArrayList<Message>>()
            items.forEach {
                if (it.item is Message) {
                    if ((it.item as Message).isMultiSelected == true) {
                        val sender = (it.item as Message).sender
                        if (deleteList[sender ?: 0] == null)
                            deleteList.put(sender ?: 0, java.util.ArrayList())
                    }
                }
            }
            items.forEach {
                if (it.item is Message) {
                    if ((it.item as Message).isMultiSelected == true) {
                        val sender = (it.item as Message).sender
                        deleteList[sender ?: 0].add(it.item as Message)
                    }
                }
            }
            activity.model?.deleteMessages(entityId, deleteList)
        }
    }

    /**
     * Finds the row by timestamp, sender and crc, and returns silently when it is absent. Date
     * headers are pruned by the same rules as in performRealMultiDelete, and the derived lists are
     * rebuilt on every path.
     */
    fun performRealSingleDeleteUI(singleMessage: Message) {

        val index = getPositionByTimeAndSenderCrc(singleMessage)
        if (index < 0) return

        val selectedItem = items[index]

        // remove the date holder and the real message item, notify the change
        if (index == items.lastIndex && index >= 1) {
            val datePlaceHolder = items[index - 1]
            if (datePlaceHolder.item is Date) {
                items.remove(selectedItem)
                items.remove(datePlaceHolder)
                notifyItemRangeRemoved(index - 1, 2)
                notifyItemRangeChanged(index - 1, items.size - index)
                refreshDataArray()
                return
            }
        } else if (index != items.lastIndex && index >= 1) {
            val datePlaceHolder = items[index - 1]
            if (items[index + 1].item is Date && datePlaceHolder.item is Date) {
                items.remove(selectedItem)
                items.remove(datePlaceHolder)
                notifyItemRangeRemoved(index - 1, 2)
                notifyItemRangeChanged(index - 1, items.size - index)
                refreshDataArray()
                return
            }
        }

        items.remove(selectedItem)
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, items.size - index)
        refreshDataArray()
    }

    /**
     * Sends the avatar payload to every row, so holders can update only the avatar instead of
     * doing a full rebind.
     */
    fun refreshAvatarOnly() {
        if (items.isNotEmpty()) {
            notifyItemRangeChanged(0, itemCount, MessageHolders.PAYLOAD_UPDATE_AVATAR)
        }
    }

    /**
     * Clears and refills the three derived lists from items. Audio messages are prepended as they
     * are found, but both the image and audio lists are then sorted with
     * MessageImageViewerComparator, so their final order comes from the comparator.
     */
    fun refreshDataArray() {
        activity?.imageViewerMessages?.clear()
        contactAudioMessageList.clear()
        mltAllMessageList.clear()
        items.forEach {
            if (it.item is Message) {
                handleImageViewerMessages(it.item as Message)
                handleMltDownloadMessages(it.item as Message)
                (it.item as Message).sender
                val senderContact = (it.item as Message).senderContact
                // Only audio from senders whose uid differs from LoginRepository.uid is collected.
                if (senderContact?.uid != LoginRepository.uid)
                    if ((it.item as Message).content?.dataAudio != null)
                        contactAudioMessageList.add(0, it.item as Message)
            }
        }
        // Sorts the activity's list in place. When there is no activity, an empty throwaway list
        // is sorted instead.
        val sortedImages = activity?.imageViewerMessages ?: mutableListOf()
        Collections.sort(sortedImages, MessageImageViewerComparator)
        Collections.sort(contactAudioMessageList, MessageImageViewerComparator)

    }

    /**
     * checkViewerType sets imageViewerType on the message. A value of -1 keeps the message out of
     * the viewer list.
     */
    private fun handleImageViewerMessages(message: Message) {
        checkViewerType(message)
        if (message.imageViewerType != -1)
            activity?.imageViewerMessages?.add(message)
    }

    /**
     * Only messages that carry dataFileMlt enter the list that checkDownloadMltStateTask polls
     * when fullCheck is true.
     */
    private fun handleMltDownloadMessages(message: Message) {
        if (null != message.content?.dataFileMlt)
            mltAllMessageList.add(message)
    }

    /**
     * Creates a fresh holder through the view's adapter, binds it, and measures it at the
     * RecyclerView's width with unbounded height. The resulting view is not added to the layout.
     * Returns null when the view, its layout manager or its adapter is missing, or when position
     * is past the end.
     */
    fun getRecyclerViewItem(recyclerView: RecyclerView?, position: Int): View? {
        if (recyclerView == null || recyclerView.layoutManager == null || recyclerView.adapter == null) {
            return null
        }
        val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        if (position >= adapter.itemCount) {
            return null
        }
        val holder = adapter.createViewHolder(
            recyclerView,
            (recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).getItemViewType(
                position
            )
        )
        adapter.onBindViewHolder(holder, position)
        holder.itemView.measure(
            View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )


        return holder.itemView
    }

    /**
     * Consumes the back press only to leave multi-choose mode. Otherwise it returns false so the
     * caller handles the press.
     */
    fun handleBackPressed(): Boolean {
        if (true == activity?.isMultiChosenMode) {
            activity?.initHelper?.updateMultiSelectMode(false)
            return true
        }
        return false
    }

    /**
     * After this, weakActivity and the scroll-state checks see null, while activity keeps its
     * value.
     */
    fun release() {
        activity?.imageViewerMessages?.clear()
        onMessageClickListener = null
        recyclerView = null
    }

    /**
     * Delegates with an empty payload list, so both bind paths go through the same method.
     */
    public override fun onBindViewHolder(holder: AbsViewHolder<*>, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsViewHolder<*> {
        return holders.getHolder(parent, viewType)
    }


    /**
     * Positions past the end of items are skipped without binding. Click listeners are built only
     * for Message items, and no date header formatter is passed.
     */
    public override fun onBindViewHolder(
        holder: AbsViewHolder<*>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (position <= items.lastIndex) {
            val item = items[position]

            @Suppress("UNCHECKED_CAST")
            holders.bind(
                holder = holder as AbsViewHolder<Any?>,
                item = item.item,
                isSelected = item.isSelected,
                onMessageClickListener = getMessageClickListener(item),
                onMessageLongClickListener = getMessageLongClickListener(item),
                dateHeadersFormatter = null,
                clickListenersArray = viewClickListenersArray,
                longClickListenersArray = viewLongClickListenersArray,
                payloads = payloads,
                recyclerView = recyclerView,
                isGroup = isGroup
            )
        }
    }

    /**
     * The handler used while the adapter is its own click listener. It only logs.
     */
    override fun onMessageClick(message: Message) {
        Logger.d("Message clicked")
    }

    /**
     * The message is read from itemView.tag. While the row is attached, its viewer image view is
     * stored in the key_messages cache under the message id, provided the chat supports the image
     * viewer. chat must be non-null, or the !! throws.
     */
    override fun onViewAttachedToWindow(holder: AbsViewHolder<*>) {
        super.onViewAttachedToWindow(holder)
        val itemData = holder.itemView.tag
        if (holder is BaseMessageViewHolder && null != itemData) {
            if (holder.getViewerImageView() != null && itemData is Message) {
                if (itemData.chat!!.supportsImageViewer()) {
                    ViewerCache.getCache("key_messages")
                        .put(itemData.id(), holder.getViewerImageView()!!)
                }
            }
        }
    }

    /**
     * Removes the entry on detach, so the cache holds views only for rows that are attached.
     */
    override fun onViewDetachedFromWindow(holder: AbsViewHolder<*>) {
        super.onViewDetachedFromWindow(holder)
        val itemData = holder.itemView.tag
        if (holder is BaseMessageViewHolder && null != itemData) {
            if (itemData is Message) {
                if (itemData.chat!!.supportsImageViewer()) {
                    ViewerCache.getCache("key_messages")
                        .remove(itemData.id())
                }
            }
        }
    }

    /**
     * Forwards recycling so the holder can release its own state.
     */
    override fun onViewRecycled(holder: AbsViewHolder<*>) {
        super.onViewRecycled(holder)
        holder.onViewRecycled(holder)
    }

    /**
     * Positions beyond items map to the fixed type 110 instead of throwing.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position <= items.lastIndex) MessageHolders.getMsgType(items[position].item) else 110
    }

    private fun getItemViewType(message: Message): Int {
        return MessageHolders.getMsgType(message)
    }

    public override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Date headers get no listener. In selection mode, with a listener set, a click flips the
     * wrapper's flag, updates the count and rebinds the row found by timestamp, sender and crc.
     * Otherwise both the message listener and the view listener are notified.
     */
    private fun getMessageClickListener(wrapper: Wrapper<*>): View.OnClickListener? {
        return if (wrapper.item is Message)
            View.OnClickListener { view ->
                if (selectionListener != null && isSelectionModeEnabled) {
                    wrapper.isSelected = !wrapper.isSelected
                    if (wrapper.isSelected) incrementSelectedItemsCount()
                    else decrementSelectedItemsCount()
                    notifyItemChanged(getPositionByTimeAndSenderCrc(wrapper.item as Message))
                } else {
                    notifyMessageClicked(wrapper.item as Message)
                    notifyMessageViewClicked(view, wrapper.item as Message)
                }
            }
        else null
    }

    /**
     * With a selectionListener set, this turns on selection mode and replays the tap through
     * performClick, so the click path above selects the row. It always consumes the event.
     */
    private fun getMessageLongClickListener(wrapper: Wrapper<*>): View.OnLongClickListener? {
        return if (wrapper.item is Message)
            View.OnLongClickListener { view ->
                if (selectionListener == null) {
                    notifyMessageLongClicked(wrapper.item as Message)
                    notifyMessageViewLongClicked(view, wrapper.item as Message)
                } else {
                    isSelectionModeEnabled = true
                    view.performClick()
                }
                true
            }
        else null
    }

    private fun notifyMessageClicked(message: Message) {
        onMessageClickListener?.onMessageClick(message)
    }

    private fun notifyMessageViewClicked(view: View, message: Message) {
        onMessageViewClickListener?.onMessageViewClick(view, message)
    }

    private fun notifyMessageLongClicked(message: Message) {
        onMessageLongClickListener?.onMessageLongClick(message)
    }

    private fun notifyMessageViewLongClicked(view: View, message: Message) {
        onMessageViewLongClickListener?.onMessageViewLongClick(view, message)
    }

    private fun notifySelectionChanged() {
        selectionListener?.onSelectionChanged(selectedItemsCount)
    }

    /**
     * Returns true at the first message with audio content, and false for an empty list.
     */
    fun containsAudio(message: List<Message>): Boolean {
        message.forEach { message ->
            if (null != message.content?.dataAudio) {
                return true
            }
        }
        return false
    }

    // pending mlt or hvs files count as downloading, as do the download states 0, 1, 4 and 5
    fun containsDownloadingItem(message: List<Message>): Boolean {
        message.forEach { message ->
            if ((message.isMltMessage() && !message.isFileReady())
                || (message.isHvsMessage() && !message.isMessageFileComplete)
            ) {
                return true
            }
            // A missing downloadState is read as -1, which matches none of the states listed here.
            val stateVal = message.downloadState?.state ?: -1
            if (stateVal == 1 || stateVal == 0 || stateVal == 4 || stateVal == 5) {
                return true
            }
        }
        return false
    }

    fun containsPaymentItem(messages: List<Message>): Boolean {
        messages.forEach { message ->
            if (message.content?.dataComplexRaw?.complexData?.transaction != null) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true when any message's file is not yet available, whatever kind of file it is.
     */
    fun containsDownloadingMltItem(messages: List<Message>): Boolean {

        messages.forEach { message ->
            if (!message.isMessageFileAvailable) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the text of the first announcement in list order. Gives null when there is no
     * announcement or it has no text.
     */
    fun findLatestAnnouncement(): String? {
        val wrapper = items.firstOrNull {
            it.item is Message && (it.item as Message).action == ChatConstants.ACTION_ANNOUNCEMENT
        }
        return (wrapper?.item as? Message)?.content?.dataText
    }


    interface OnLoadMoreListener {
        fun onLoadMore(page: Int, totalItemsCount: Int)
    }

    /**
     * visibleMessages lives in the companion and is shared by every adapter. Each entry is
     * refreshed by locating its row through crc.
     */
    fun reloadVisibleItemImages() {
        visibleMessages.forEach {
            reloadSingleVisibleItemImages(it)
        }
    }

    fun reloadVisibleItemNameAndAvatar() {
        visibleMessages.forEach {
            reloadSingleItemNameAndAvatar(it)
        }
    }

    /**
     * Adds the message at index 0 to visibleMessages if it is missing. Then it refreshes every
     * visible message from the same sender, or with the same contact uid when newMsg has a
     * non-empty uid. An exception is logged and ends the pass early.
     */
    fun reloadVisibleItemNameAndAvatar(newMsg: Message) {
        if (items.isNotEmpty()) {
            try {
                val firstItem = items[0].item
                if (firstItem is Message) {
                    if (!visibleMessages.contains(firstItem)) {
                        visibleMessages.add(firstItem)
                    }
                }
                for (message in visibleMessages) {
                    if (newMsg.sender == message.sender) {
                        reloadSingleItemNameAndAvatar(message)
                        continue
                    }
                    val newUid = newMsg.senderContact?.uid
                    if (!newUid.isNullOrEmpty()) {
                        if (newMsg.senderContact?.uid == message.senderContact?.uid) {
                            reloadSingleItemNameAndAvatar(message)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e(e)
                return
            }
        }
    }

    fun reloadSingleItemNameAndAvatar(oldMsg: Message) {
        // msgCrc must be non-null. The row is located by crc and receives the avatar payload.
        val oldIndex = getPositionByCrc(oldMsg.msgCrc!!)
        notifyItemChanged(oldIndex, MessageHolders.PAYLOAD_UPDATE_AVATAR)
    }

    fun reloadSingleVisibleItemImages(message: Message) {
        // Skipped once imageCacheAccessed is set. File messages (mlt or plain) and photo messages
        // each get an image refresh payload, so a message with both gets two.
        if (!message.imageCacheAccessed) {
            val index = getPositionByCrc(message.msgCrc!!)
            Logger.d("test glide, message list is not busy, reload visible items, position[$index]")
            if (message.content?.let { it.dataFileMlt ?: it.dataFile } != null) {
                notifyItemChanged(getPositionByCrc(message.msgCrc!!), MessageHolders.PAYLOAD_IMAGE_REFRESH)
            }

            if (message.content?.dataPhoto != null) {
                notifyItemChanged(getPositionByCrc(message.msgCrc!!), MessageHolders.PAYLOAD_IMAGE_REFRESH)
            }
        }
    }

    /**
     * Sends the stop payload to every row with photo content. Other rows are left alone.
     */
    fun stopAllGif() {
        if (this.items.isNotEmpty()) {
            for (i in this.items.indices) {
                if (this.items[i].item is Message && (this.items[i].item as Message).content?.dataPhoto != null)
                    notifyItemChanged(i, MessageHolders.PAYLOAD_IMAGE_STOP_PLAYING)
            }
        }
    }

    /**
     * The counterpart of stopAllGif: sends the image refresh payload to the same photo rows.
     */
    fun reloadGifFromCache() {
        if (this.items.isNotEmpty()) {
            for (i in this.items.indices) {
                if (this.items[i].item is Message && (this.items[i].item as Message).content?.dataPhoto != null)
                    notifyItemChanged(i, MessageHolders.PAYLOAD_IMAGE_REFRESH)
            }
        }
    }

    /**
     * Only rows whose file has an offloaded hash are updated. Progress is re-read from
     * DownloadRepository at HIGH priority and written into downloadState, which must already
     * exist.
     */
    @MainThread
    fun refreshSingleHvsMessage(crc: Long) {
        var index = getPositionByCrc(crc)
        if (index < 0) return
        val selectedItem = items[index]
        if (selectedItem.item is Message) {

            val dataFile = (selectedItem.item as Message).content?.dataFile
            val dataHash = dataFile?.raw?.offloaded
            dataHash?.let {
                val downloadData = DownloadRepository.getOffloadDownloadData(it, DownloadPriority.HIGH)
                val name = dataFile?.desc?.name
                Logger.d("Download: $name, last: ${(selectedItem.item as Message).downloadState!!.progress}, this:$downloadData")
                (selectedItem.item as Message).downloadState!!.progress = downloadData?.progress
                notifyItemChanged(index, MessageHolders.PAYLOAD_UPDATE_DOWNLOAD_PROGRESS)
            }
        }
    }

    /**
     * Does nothing when there is no mlt data, no hash or no activity. Otherwise it logs on IO and
     * posts the mlt progress payload on Main for the index found when the call was made.
     */
    @MainThread
    fun refreshSingleMltMessage(crc: Long) {
        val index = getPositionByCrc(crc)
        val selectedItem = items[index]
        if (selectedItem.item is Message) {
            val dataMlt = (selectedItem.item as Message).content?.dataFileMlt
            val dataHash = dataMlt?.metaDataInfo?.hash

            if (null == dataMlt || null == dataHash || null == activity) {
                return
            }

            activity.lifecycleScope.launch(Dispatchers.IO) {
                Logger.d("Refresh mlt: ${dataMlt.desc?.name}, hash[$dataHash]")
                withContext(Dispatchers.Main) {
                    notifyItemChanged(index, MessageHolders.PAYLOAD_UPDATE_DOWNLOAD_PROGRESS_MLT)
                }
            }
        }
    }

    fun registerViewClickListener(
        viewId: Int,
        onMessageViewClickListener: MessageHolders.OnMessageViewClickListener
    ) {
        // SparseArray.append falls back to put for keys that are not increasing, so registering
        // the same view id again replaces the earlier listener.
        viewClickListenersArray.append(viewId, onMessageViewClickListener)
    }

    fun registerViewLongClickListener(
        viewId: Int,
        onMessageViewLongClickListener: MessageHolders.OnMessageViewLongClickListener
    ) {
        viewLongClickListenersArray.append(viewId, onMessageViewLongClickListener)
    }

    /**
     * While the activity reports that multi-choose mode is off, every message's multi-select flag
     * is cleared. Without an activity the flags are kept. All rows are then rebound with the
     * multi-select payload.
     */
    fun resetItem() {
        for (i in 0 until items.size) {
            val item = items[i].item
            if (item is Message) {
                if (item.isMultiSelected != true) {
                    item.isMultiSelected = false
                }
                if (activity?.isMultiChosenMode == false) {
                    item.isMultiSelected = false
                }
            }
        }
        notifyItemRangeChanged(0, items.size, MessageHolders.PAYLOAD_MULTI_SELECT_REFRESH)
    }


    /**
     * Receives the selected count after each toggle.
     */
    interface SelectionListener {
        fun onSelectionChanged(selectionCount: Int)
    }

    interface Formatter {
        fun format(message: Message): String
    }

    /**
     * Keeps at most one empty-holder message, and only at index 0. Showing inserts it when the
     * list is empty or starts with a regular message. It does nothing when index 0 holds a Date or
     * already holds the holder. Hiding removes it only from index 0.
     */
    fun toggleEmptyPlaceHolder(show: Boolean) {
        if (show) {
            when {
                items.isEmpty() -> {
                    items.add(0, Wrapper(Message(isEmptyHolder = true)))
                }
                items[0].item !is Message -> {
                    return
                }
                (items[0].item as Message).isEmptyHolder -> {
                    return
                }
                else -> {
                    items.add(0, Wrapper(Message(isEmptyHolder = true)))
                }
            }
            notifyItemInserted(0)
        } else if (items.isNotEmpty() && items[0].item is Message) {
            if ((items[0].item as Message).isEmptyHolder) {
                items.removeAt(0)
                notifyItemRemoved(0)
            }
        }
    }

    fun updateUploadingState(message: Message) {
        val index = getPositionByTimeAndSenderCrc(message)
        // Skipped while the user is dragging, so rows are not rebound mid-drag.
        if (recyclerView?.scrollState == RecyclerView.SCROLL_STATE_DRAGGING)
            return
        notifyItemChanged(index, MessageHolders.PAYLOAD_UPDATE_UPLOADING_PROGRESS)
    }


    /**
     * fullCheck chooses mltAllMessageList over mltVisibleMessageList. Returns true when every
     * checked file is available, or early with true when the app is invalid. Each pending message
     * gets a refresh 60 ms later, skipped if the list is being dragged at that moment, and its row
     * is looked up only when that refresh runs.
     */
    @WorkerThread
    suspend fun checkDownloadMltStateTask(fullCheck: Boolean = false): Boolean {
        return withContext(Dispatchers.IO) {
            var bDone = true
            val messages = if (fullCheck) mltAllMessageList else mltVisibleMessageList
            for (item in messages) {
                if (AppStatusManager.isAppInvalid())
                    return@withContext true

                if (!item.isMessageFileAvailable) {
                    bDone = false
                    weakActivity?.runOnMainDelayed(60, {
                        if (recyclerView?.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                            val index = getPositionByTimeAndSenderCrc(item)
                            notifyItemChanged(index, MessageHolders.PAYLOAD_UPDATE_DOWNLOAD_PROGRESS)
                        }
                    })
                }
            }

            bDone
        }
    }

    /**
     * Only polls in debug builds while LoginRepository.isLogin holds. Otherwise it returns bDone,
     * which is still true unless an earlier item was found pending.
     */
    @WorkerThread
    suspend fun checkUploadHvsStateTask(): Boolean {
        return withContext(Dispatchers.IO) {
            var bDone = true
            // hvsVisibleMessageList is a CopyOnWriteArrayList, so other threads can change it
            // during this loop without breaking the iteration.
            for (item in hvsVisibleMessageList) {
                if (AppStatusManager.isAppInvalid())
                    return@withContext bDone

                if (!WmApp.isDesoInitialized || !LoginRepository.isLogin)
                    return@withContext bDone

                // Only big-file messages are polled for upload.
                if (item.content?.isBigFile != true)
                    continue

                val strUpload = getOffloadedPath(item)

                // With no offloaded path yet, it waits 50 ms and moves on to the next message.
                if (strUpload.isEmpty()) {
                    delay(50)
                    continue
                }

                // A message still being sent is skipped until 4000 ms have passed since its
                // timeStamp. A null timeStamp counts as 0.
                if (item.isSendingMessage && System.currentTimeMillis() - (item.timeStamp ?: 0L) < 4000L) continue

                val uploadData = DownloadRepository.getOffloadDownloadData(strUpload)
                // Upload state is read only once the offload's download data reports 1000. Any
                // other value just waits 50 ms.
                if (uploadData != null && uploadData.progress != null && uploadData.progress as Int == 1000) {
                    var timeUploaded =
                        DownloadRepository.getOffloadUploadedData(strUpload)
                    // For photos, the preview's upload entry replaces the main one when its
                    // progress is -1 or within 0..999. For example, a main upload at 1000 with a
                    // preview at 500 reports 500 and leaves the pass unfinished.
                    if (isPhotoMessage(item)) {
                        val strPreview = item.content?.dataPhoto?.preview?.offloaded ?: ""
                        val previewUploaded = DownloadRepository.getOffloadUploadedData(strPreview)
                        // the preview state wins while its upload failed or is still running
                        if (previewUploaded?.progress == -1 ||
                            (previewUploaded?.progress != null && previewUploaded.progress as Int in 0..999)
                        ) {
                            timeUploaded = previewUploaded
                        }
                    }

                    val name = fileName(item)
                    val sSizeFmt = FileCacheManager.formatBinarySize(item.downloadState?.size)
                    val progressLast = item.uploadState?.progress
                    val progressThis = timeUploaded?.progress
                    Logger.d("Upload(ChatAdapter): name:$name offload[$strUpload] size[$sSizeFmt], last: $progressLast, this:$progressThis")
                    item.uploadState = timeUploaded
                    // At 1000 or more, a refresh is posted at once unless the user is dragging.
                    // Anything lower, with null read as 0, marks the pass unfinished and posts a
                    // delayed refresh.
                    if ((item.uploadState?.progress ?: 0) >= 1000) {
                        delay(50)
                        if (recyclerView?.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            continue
                        }

                        weakActivity?.runOnMain({
                            notifyItemChanged(getPositionByTimeAndSenderCrc(item), MessageHolders.PAYLOAD_UPDATE_UPLOADING_PROGRESS)
                        })
                    } else {
                        bDone = false
                        weakActivity?.runOnMainDelayed(60, {
                            if (recyclerView?.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                                notifyItemChanged(getPositionByTimeAndSenderCrc(item), MessageHolders.PAYLOAD_UPDATE_UPLOADING_PROGRESS)
                            }
                        })
                        delay(50)
                    }
                } else {
                    delay(50)
                }
            }

            bDone
        }
    }

    /**
     * Mirrors each visible hvs message's offload download progress into its downloadState. Returns
     * true only when no message is left in progress. Returns true early when the app is invalid,
     * and the current bDone when the app is not initialized or the user is logged out.
     */
    @WorkerThread
    suspend fun checkDownloadHvsStateTask(): Boolean {
        return withContext(Dispatchers.IO) {
            var bDone = true
            for (item in hvsVisibleMessageList) {
                if (AppStatusManager.isAppInvalid())
                    return@withContext true

                if (!WmApp.isDesoInitialized || !LoginRepository.isLogin)
                    return@withContext bDone

                // Messages flagged isHvsAeWarning are not polled.
                if (item.isHvsAeWarning) continue

                val strOffload = getOffloadedPath(item)
                val name = fileName(item)

                if (strOffload.isEmpty()) {
                    delay(50)
                    continue
                }

                // The request priority follows isVisibleToUser.
                val priority =
                    if (item.isVisibleToUser) DownloadPriority.VISIBLE else DownloadPriority.HIDDEN

                val downloadData = DownloadRepository.getOffloadDownloadData(strOffload, priority)
                val desFile = FileCacheManager.getSharedFile(strOffload, name)

                // Messages without a download state get a new one here, so the !! reads below can
                // rely on it.
                if (null == item.downloadState) {
                    item.downloadState = ContentFileDownloadStateData(0, -2, 2, false)
                }

                item.downloadState?.progress = downloadData?.progress

                // At 1000 the state is set to -1. A row refresh is posted only when the message
                // reports its file complete and the user is not dragging.
                if (downloadData?.progress == 1000) {
                    delay(50)

                    item.downloadState?.state = -1

                    // copy the finished offload to the shared file once
                    if (item.downloadState?.exported == false) {
                        NativeClassHolder.instance
                            .osnOffloadedExport(strOffload.stringToUtf8Bytes(), desFile.absolutePath.stringToUtf8Bytes())
                        item.downloadState?.exported = true
                    }

                    if (item.isMessageFileComplete) {
                        if (recyclerView?.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                            weakActivity?.runOnMain({
                                notifyItemChanged(getPositionByTimeAndSenderCrc(item), MessageHolders.PAYLOAD_UPDATE_DOWNLOAD_PROGRESS)
                            })
                        }
                    }
                } else {
                    val name = fileName(item)
                    val timeThis = downloadData?.progress
                    val sizeThis = downloadData?.size
                    val sizeThisFmt = FileCacheManager.formatBinarySize(downloadData?.size)
                    val timeLast = item.downloadState!!.progress
                    Logger.d("Download hvs: $name offload[$strOffload] progress[$timeThis], size[$sizeThis/$sizeThisFmt], last: $timeLast")

                    // progress -2 and 1000 leave the state as it is
                    val progress = item.downloadState!!.progress
                    if (progress != -2 && progress != 1000) {
                        // Progress maps to state as follows: -1 gives 5; 0 gives 0 and raises
                        // pendingCount by one; 1..999 gives 1; anything else gives 5. For example,
                        // progress 400 sets state 1 and keeps the task unfinished.
                        if (progress == -1) {
                            item.downloadState!!.state = 5
                        } else if (progress == 0) {
                            item.downloadState!!.state = 0
                            item.downloadState!!.pendingCount =
                                item.downloadState!!.pendingCount!! + 1
                        } else if (progress in 1..999) {
                            item.downloadState!!.state = 1
                        } else {
                            item.downloadState!!.state = 5
                        }
                        bDone = false
                    }

                    // Every message that has not reached 1000 gets a refresh 60 ms later, skipped
                    // if the list is being dragged at that moment.
                    weakActivity?.runOnMainDelayed(60, {
                        if (recyclerView?.scrollState != RecyclerView.SCROLL_STATE_DRAGGING
                        ) {
                            notifyItemChanged(getPositionByTimeAndSenderCrc(item), MessageHolders.PAYLOAD_UPDATE_DOWNLOAD_PROGRESS)
                        }
                    })
                    delay(50)
                }
            }

            bDone
        }
    }

    fun setDateHeadersFormatter(dateHeadersFormatter: DateFormatter.DateHeaderFormatter?) {
    }

    // extended methods
    fun getPositionsByQuoteMessage(quotingMessage: Message): List<Int> {
        // Returns the indices, in ascending order, of rows whose quoted message isSameMessage as
        // the given one. Empty when no row matches.
        val positions = arrayListOf<Int>()
        for (i in 0 until items.size) {
            val wrapper = items[i]
            if (wrapper.item is Message) {
                val quotedMessage = (wrapper.item as Message).content?.quote?.quotedMessage
                if (quotedMessage != null && quotingMessage.isSameMessage(quotedMessage)) {
                    positions.add(i)
                }
            }
        }
        return positions
    }

    /**
     * Returns the first index whose message crc equals crc, or -1. Rows without a crc never match.
     */
    private fun getPositionByCrc(crc: Long): Int {
        var index = -1
        for (i in 0 until items.size) {
            val wrapper = items[i]
            if (wrapper.item is Message && (wrapper.item as Message).msgCrc != null && crc == (wrapper.item as Message).msgCrc) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * Returns the first index where timestamp, sender and crc all match, or -1. A null on both
     * sides counts as equal.
     */
    fun getPositionByTimeAndSenderCrc(selectedItem: Message): Int {
        var index = -1
        for (i in 0 until items.size) {
            val wrapper = items[i]
            if (wrapper.item is Message && selectedItem.timeStamp == (wrapper.item as Message).timeStamp && selectedItem.sender == (wrapper.item as Message).sender &&
                selectedItem.msgCrc == (wrapper.item as Message).msgCrc
            ) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * Looks only at index 0. Returns null when the list is empty or when that row is a Date
     * header.
     */
    fun getLatestMessage(): Message? {
        return if (items.isEmpty()) null else if (items[0].item is Date) null else items[0].item as Message
    }

    /**
     * Binary search over the messages alone, using a probe that holds only timestamp and crc. The
     * result is reliable only when those messages are ordered by MessageComparator. Returns null
     * when not found.
     */
    fun getMessageByTimeAndSenderCrc(
        timeStamp: Long?,
        msgCrc: Long?
    ): Message? {
        val allItems = items.mapNotNull {
            it.item as? Message
        }.toMutableList()

        val index = allItems.binarySearch(Message(timeStamp = timeStamp, msgCrc = msgCrc), MessageComparator)

        if (index < 0) {
            return null
        } else
            return allItems[index]
    }

    /**
     * Compares timeToCompare with the Date header just before position i. Returns false when that
     * row is not a Date.
     */
    fun isLaterDateSameFiveMinute(i: Int, timeToCompare: Long?): Boolean {
        if (items.size <= i - 1) return false
        if (items[i - 1].item is Date) {
            val laterPositionTime = (items[i - 1].item as Date).time
            Logger.d("laterPositionTime:$laterPositionTime , timeToCompare:$timeToCompare")
            return DateFormatter.isWithinFiveMinutes(laterPositionTime, timeToCompare)
        } else
            return false
    }

    /**
     * Compares against the message at position i itself, whose timeStamp must be non-null. Returns
     * false when that row is not a Message.
     */
    fun isPreviousMessageSameFiveMinute(i: Int, timeToCompare: Long?): Boolean {
        if (items.size <= i) return false
        if (items[i].item is Message) {
            val previousPositionTime = (items[i].item as Message).timeStamp!!
            Logger.d("previousPositionTime:$previousPositionTime , timeToCompare:$timeToCompare")
            return DateFormatter.isWithinFiveMinutes(previousPositionTime, timeToCompare)
        } else
            return false
    }

    /**
     * Walks back from i to the nearest Date header in itemList and compares against its time.
     * Returns true when i is out of range or no header is found.
     */
    fun isPreviousDateSameFiveMinute(i: Int, timeToCompare: Long?, itemList: List<Wrapper<*>>): Boolean {
        if (itemList.size <= i) return true
        for (index in i downTo 0) {
            if (itemList[index].item is Date) {
                return DateFormatter.isWithinFiveMinutes(itemList[index].timestampOrCurrent(), timeToCompare)
            }
        }
        return true
    }

    /**
     * Shared by every adapter instance, and read by the polling tasks on IO threads. The
     * CopyOnWriteArrayLists can be iterated while they change; the other collections and flags
     * here are plain fields.
     */
    companion object {
        val mltAllMessageList: CopyOnWriteArrayList<Message> =
            CopyOnWriteArrayList()

        val visibleMessages: CopyOnWriteArrayList<Message> =
            CopyOnWriteArrayList()

        val mltVisibleMessageList: CopyOnWriteArrayList<Message> =
            CopyOnWriteArrayList()

        val hvsVisibleMessageList: CopyOnWriteArrayList<Message> =
            CopyOnWriteArrayList()

        val episodesPreHeatAllMessageList: LinkedHashMap<String, Message> =
            linkedMapOf()

        val episodesVisibleMessageList: LinkedHashMap<String, Message> =
            linkedMapOf()

        val contactAudioMessageList: ArrayList<Message> = arrayListOf()
        var isBusy = false
        /**
         * Lives in the companion, so selection mode is shared by all adapter instances.
         */
        var isSelectionModeEnabled = false

    }
}
