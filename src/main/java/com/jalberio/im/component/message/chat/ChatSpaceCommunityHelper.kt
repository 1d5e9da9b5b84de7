/*
 * Manages community chat state for a ChatActivity: it loads the community when the chat opens,
 * inserts announcement and dismissal system lines, records cleared history, and switches the input
 * box into a blocked mode that offers leaving. The helper registers as a lifecycle observer when
 * it is built, so each ON_START re-checks the ban status. The suspend handlers run on the IO
 * dispatcher. They return null when the process has been killed or an exception is caught, and
 * return Unit or the activity otherwise. Fields on the stored space row (announcement,
 * dismissInserted) stop a system line from being inserted again when the chat is reopened.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.message.data.ChatContent
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.base64DecodeToString
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.getServerTimeMillis
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.showFailedToast
import com.jalberio.im.component.utils.extension.showSuccessToast
import com.jalberio.im.component.db.entity.SpaceEntity as ChatSession2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.ChatConstants
import Peers.ChatParams
import Peers.CommunityDataType
import Peers.ContactIds
import Peers.NativeClassHolder
import unnamed.LoginRepository

// 群相关
class ChatSpaceCommunityHelper(val activity: ChatActivity) : LifecycleEventObserver {

    /**
     * Contacts that isBlockedInCommunity compares with the logged-in uid. It starts empty, so that
     * check returns false until a list is assigned.
     */
    var cacheBlockList: List<Contact> = emptyList()

    init {
        // Registering here ties the ON_START ban check to the activity's lifecycle. An observer
        // added after the activity has started still receives ON_START, because Lifecycle replays
        // events up to the current state.
        activity.lifecycle.addObserver(this)
    }

    /**
     * Returns the activity right away for a non-community chat. For a community chat it returns
     * the activity only after ensureCommunityLoaded finishes. It returns null if the process was
     * killed or a call threw.
     */
    suspend fun handleCommunityLoading(): ChatActivity? = withContext(Dispatchers.IO) {
        //检查群是否加载
        if (AppStatusManager.isProcessKilled()) return@withContext null
        try {
            activity.let { act ->
                if (!act.isSpaceConversation) return@withContext act

                val communityRepository = UniverseCommunityRepository
                communityRepository.ensureCommunityLoaded(act.peerId)

                // Launched on the app scope and not awaited, so fetching speakers neither delays
                // the return nor is cancelled when the activity closes.
                WmApp.appScope.launch { communityRepository.getLatestSpeakers(act.peerId) }
                return@withContext act
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
        return@withContext null
    }

    /**
     * Returns null only for a killed process or a caught exception. Invalid app state, dismissed
     * spaces and non-community chats all return Unit without inserting anything.
     */
    suspend fun handleSpaceAnnouncementInsert(): Unit? = withContext(Dispatchers.IO) {
        //打开聊天插入公告
        if (AppStatusManager.isProcessKilled()) return@withContext null
        try {
            if (AppStatusManager.isAppInvalid()) return@withContext Unit
            if (activity.isSpaceDismissed) return@withContext Unit
            if (!activity.isSpaceConversation) return@withContext Unit
            val bytes = NativeClassHolder.instance
                .osnCommunityGetData(activity.peerId, CommunityDataType.ANNOUNCEMENT)
            // Empty or all-null native data skips the whole insert-and-save path.
            if (bytes.hasNonNullBytes()) {
                val announcement = bytes.bytesToString()
                val repository = UniverseCommunityRepository
                val spaceName = repository.getCommunityName(activity.peerId)
                Logger.debug("announcement insert process deso:" + announcement)
                Logger.debug("announcement insert process db:" + spaceName)
                if (announcement.isNotEmpty()) {
                    // An announcement is inserted as a system line only when it differs from the
                    // community name and from the latest line inserted, whose bytes are stored
                    // only if that insert succeeded.
                    if (spaceName != announcement) {
                        // The stored announcement field is Base64 text, so it is decoded before
                        // the comparison. For example, a stored line decoding to "Welcome" against
                        // a current "Welcome" returns early and inserts no duplicate.
                        val latestAnnouncement = JalbeRioDb.getDatabase().spaceDao()
                            .getSource(activity.peerId)?.announcement?.base64DecodeToString()
                        if (latestAnnouncement == announcement) return@withContext Unit
                        // The line is attributed to the community itself, with peerId as both chat
                        // and sender, and stamped with server time rather than the local clock.
                        val r = NativeClassHolder.instance.osnChatInsertText(
                            activity.peerId,
                            activity.peerId,
                            ChatParams.SYSTEM,
                            ChatConstants.TYPE_ANNOUNCEMENT,
                            bytes,
                            getServerTimeMillis()
                        )
                        if (r) {
                            repository.saveCommunityData(activity.peerId, bytes)
                        }
                    }
                } else {
                    // A blank announcement inserts nothing, but its bytes are still saved as the
                    // community's latest data.
                    repository.saveCommunityData(activity.peerId, bytes)
                }
            }
            return@withContext Unit
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
        null
    }

    /**
     * Sets dismissInserted to true so that handleSpaceDismissInserted will not add the dismissal
     * line back into a history the user just cleared. It also blanks shortInviteKey on the same
     * row.
     */
    fun handleSpaceChatHistoryClearedSucceed() {
        if (!activity.isSpaceConversation) return
        activity.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The inner catch logs database errors through Logger.exception. The outer catch
                // only sees what escapes that block.
                try {
                    val session = JalbeRioDb.getDatabase().spaceDao().getSource(activity.peerId)
                    if (session != null) {
                        session.dismissInserted = true
                        session.shortInviteKey = ""
                        JalbeRioDb.getDatabase().spaceDao().insertEntity(session)
                    }
                } catch (e: Exception) {
                    Logger.exception(e)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Inserts the dismissal line at most once per stored row. It returns early when the chat is
     * not a community chat, the space is not dismissed, or the row already has dismissInserted
     * set.
     */
    suspend fun handleSpaceDismissInserted(): Unit? = withContext(Dispatchers.IO) {
        //打开聊天插入群解散文本
        if (AppStatusManager.isProcessKilled()) return@withContext null
        try {
            if (!activity.isSpaceConversation) return@withContext Unit
            if (!activity.isSpaceDismissed) return@withContext Unit
            var space: ChatSession2? = null
            // A failed lookup leaves space null, which leads to a fresh row being written below.
            try {
                space = JalbeRioDb.getDatabase().spaceDao().getSource(activity.peerId)
            } catch (e: Exception) {
                // treated as no stored session
            }
            if (space?.dismissInserted == true) return@withContext Unit
            delay(50L)
            //插入解散信息
            val insertMsg = Message(
                chat = activity.peerId,
                sender = activity.peerId,
                action = ChatConstants.TYPE_SPACE_DISMISSED,
                timeStamp = System.currentTimeMillis(),
                content = ChatContent(dataText = "")
            )
            // The dismissal message is sent through MessageFlowHub with empty text and the local
            // clock's time.
            activity.let { MessageFlowHub.sendMessage(insertMsg) }
            (space ?: ChatSession2(activity.peerId, "", "", false)).let {
                JalbeRioDb.getDatabase().spaceDao().insertEntity(it)
            }
            return@withContext Unit
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
        null
    }

    /**
     * Runs the leave sequence in order: show loading, clear the history up to now, leave the
     * community, remove the community contact, post the avatar event, wait, then close. Each
     * failed step hides the loading view, shows a failure toast and stops.
     */
    private fun performLeaveFromInputBlocked() {
        //退出群并移除联系人
        activity.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The coroutine runs on IO, so each touch of the UI switches to Main and checks
                // again whether the process was killed.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        activity.showLoading()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
                //删除记录首先
                NativeClassHolder.instance
                    .osnChatClearHistory(activity.peerId, System.currentTimeMillis(), 0L)

                // If leaving fails, the contact is not removed, but the history cleared above
                // stays cleared.
                val r = NativeClassHolder.instance.osnCommunityLeave(activity.peerId, false)
                if (!r) {
                    //退出失败，切换主线程弹toast
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        try {
                            activity.hideLoading()
                            showFailedToast(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                    return@launch
                }

                // Runs only after a successful leave, so the contact list never drops a community
                // the user is still in.
                val s = NativeClassHolder.instance
                    .osnContactRemove(activity.peerId, ContactIds.COMMUNITY)
                if (!s) {
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        activity.hideLoading()
                        showFailedToast(true)
                    }
                    return@launch
                }

                //切换头像状态
                LiveEventBus.get("event_space_avatar_changed", Int::class.javaObjectType)
                    .postDelay(activity.peerId, 0L)

                // Waits 500 ms after posting the avatar event before hiding the loading view and
                // finishing the activity.
                delay(500L)
                //切换主线程弹toast
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        activity.hideLoading()
                        activity.finishAfterTransition()
                        showSuccessToast()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Only ON_START is handled, so every return to the foreground refreshes the ban state.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                processedBlock()
            }

            else -> {}
        }
    }

    /**
     * A linear scan of cacheBlockList that returns true on the first uid equal to the logged-in
     * uid.
     */
    fun isBlockedInCommunity(): Boolean {
        cacheBlockList.forEach {
            if (it.uid == LoginRepository.uid) {
                return true
            }
        }
        return false
    }

    /**
     * Owners, dismissed spaces and non-community chats are never put into block mode.
     */
    fun processedBlock() {
        if (!activity.isSpaceConversation) return
        if (activity.isSpaceDismissed) return
        if (activity.isSpaceOwner) return

        // Runs on Main because it changes activity.isChatBlockMode and the editBox views.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val spaceRepository = UniverseCommunityRepository
                val isBlock = spaceRepository.isBannedInCommunity(activity.peerId)
                //检查是否被封禁
                if (isBlock) {
                    //如果被封禁
                    activity.isChatBlockMode = true
                    Logger.debug("community [" + activity.peerId + "], " + (LoginRepository.uid) + " has been blocked")
                    // The blocked input's action is the only path in this class that reaches
                    // performLeaveFromInputBlocked.
                    activity.binding.editBox.showBlock {
                        performLeaveFromInputBlocked()
                    }
                } else {
                    // Unbanning resets block mode, so a later ON_START can restore normal input.
                    activity.isChatBlockMode = false
                    Logger.debug("community [" + activity.peerId + "], " + (LoginRepository.uid) + " is unblocked")
                    activity.binding.editBox.hideBlock()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

}
