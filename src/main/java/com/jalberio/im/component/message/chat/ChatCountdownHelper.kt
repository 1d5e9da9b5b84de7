/*
 * Deletes disappearing messages once their countdown runs out and refreshes the countdown shown on
 * rows near the screen. Construction registers the helper as a lifecycle observer. On ON_CREATE it
 * clears notifications, scans once, then starts a ticker flow bound to the activity lifecycle that
 * rescans on every tick. Each scan covers the visible rows plus five on either side. Live rows get
 * a countdown payload and expired ones are collected. The expired messages are then removed from
 * the adapter, quote, audio, multi-select and pop-up state and deleted from the repository.
 */
package com.jalberio.im.component.message.chat

import logging.Logger

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import app.res2.StringResourceIds

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.notification.NotificationHelper
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.tickerFlow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

class ChatCountdownHelper(val activity: ChatActivity) : LifecycleEventObserver {

    init {
        // Lifecycle delivers past events to a newly added observer, so ON_CREATE still arrives if
        // the helper is built after the activity's onCreate.
        activity.lifecycle.addObserver(this)
    }

    private fun handleCountdownMessage(
        item: Message,
        toastContent: String = StringResourceIds.DISAPPEARING_MESSAGES_HINT.getStringOrEmpty()
    ) {
        if (AppStatusManager.isAppInvalid()) return
        // A null content or a zero countdown marks an ordinary message, which is left untouched.
        if ((item.content?.countdown ?: 0) != 0) {
            activity.adapter.performRealSingleDeleteUI(item)
            activity.adapter.performQuoteUnavailable(item)
            // quote msg was removed
            if (activity.quoteHelper.quotedMessage.isSameMessage(item)) {
                // Only when the expiring message is the one being quoted does the user get the
                // toast and lose the quote bar and keyboard.
                showToast(toastContent)
                activity.quoteHelper.hideQuote()
                KeyboardUtils.hideKeyboard(this.activity)
            }
            activity.audioHelper.release(item)
            activity.initHelper.handleMltMessageRecall(item)
            activity.initHelper.handleHvsMessageRecall(item)
            activity.model.removeMultiChosenMessageCountdown(item)
            activity.popHelper.hideRecallMsgOperationPop(item)
            // Storage deletion comes after every piece of UI and helper state has let go of the
            // message.
            MessageRepository.deleteMessageAsync(item)
            Logger.debug("dis message received timestamp[${item.timeStamp}], crc[${item.msgCrc}]")
        }
    }

    /**
     * The message starts to be destroyed.
     */
    private fun startCountdownDis(): Job {
        NotificationHelper.clearNotifications()
        // start to handle timeout message
        updateScreenCountdown()
        // flowWithLifecycle only collects while the activity is at least STARTED, so scans pause
        // in the background and resume on return.
        return tickerFlow(Long.MAX_VALUE)
            .flowOn(Dispatchers.Default)
            .onEach {
                // onEach sits after flowOn, so it runs in lifecycleScope on the main thread where
                // the adapter may be touched.
                updateScreenCountdown()
            }
            .flowWithLifecycle(activity.lifecycle)
            .launchIn(activity.lifecycleScope)
    }

    /**
     * Update ui with screen visible message.
     */
    private fun updateScreenCountdown() =
        (activity.binding.list.layoutManager as? LinearLayoutManager)?.also { lm ->
            val firstVisibleIndex = lm.findFirstVisibleItemPosition()
            val lastVisibleIndex = lm.findLastVisibleItemPosition()
            // Example: visible rows 10 to 20 give start 5 and end 25, with end capped at the last
            // index; an empty list gives end -1 and no loop passes.
            val start = (firstVisibleIndex - 5).coerceAtLeast(0)
            val end = (lastVisibleIndex + 5).coerceAtMost(activity.adapter.items.lastIndex)
            Logger.info("message count down flow start[$start] end[$end] updateScreen start")
            val cacheList = ArrayList<Any>()
            // The range reaches lastIndex, but the breaks at i == end stop it at end, including
            // when that row is not a Message.
            for (i in start..activity.adapter.items.lastIndex) {
                val item = activity.adapter.items[i].item
                if (item !is Message) {
                    if (i == end) break else continue
                }
                val dis = item.content?.countdown ?: 0
                if (dis != 0) {
                    // The timestamp is in milliseconds and the countdown in seconds. A message
                    // sent at 100000 with countdown 10 refreshes while now is at most 109000 and
                    // is removed from 109001, one second early.
                    if (item.timeStamp!! + dis * 1000 >= SettingRepository.systemCurrentTime + 1000) {
                        // to be destroyed
                        Logger.warn("message count down flow start[$start] end[$end] ready to update[$i] content[${item.text()}]")
                        // countdown refresh payload
                        activity.adapter.notifyItemChanged(i, MessageHolders.PAYLOAD_UPDATE_COUNTDOWN_DIS)
                    } else if (item.timeStamp!! + dis * 1000 < SettingRepository.systemCurrentTime + 1000) {
                        // remove directly
                        Logger.warn("message count down flow start[$start] end[$end] ready to remove[$i] content[${item.text()}]")
                        // Expired items are handled after the loop, so deletions cannot disturb
                        // the indices still being scanned.
                        cacheList.add(item)
                    }
                }
                if (i == end) break
            }
            cacheList.forEach { item ->
                handleCountdownMessage(item as Message)
            }
            Logger.info("message count down flow start[$start] end[$end] updateScreen end")
        }

    /**
     * Reloads history when expiries have emptied the list after the first load, unless the space
     * or group has been dismissed.
     */
    fun handleCountdownEmptyList() {
        // fetch chat record when list was empty.
        if (!activity.isFirstLoad && activity.adapter.items.isEmpty() && !activity.isSpaceDismissed && !activity.isGroupDismissed) {
            Logger.debug("message ready to handleCountdownEmptyList")
            activity.initHelper.handleManualRefresh()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // All other events are ignored, so the ticker is launched only on creation.
            Lifecycle.Event.ON_CREATE -> startCountdownDis()
            else -> {}
        }
    }
}
