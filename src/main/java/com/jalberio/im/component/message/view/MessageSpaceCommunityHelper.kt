/*
 * Handles the extra work the message screen does when the peer is a community chat: it activates
 * the chat in the native layer, inserts an announcement message when the fetched announcement
 * changes, adds a disband notice, and updates the stored space record after history is cleared.
 * Native calls and database reads run in IO coroutines on the activity's lifecycle scope, and
 * results go to the adapter on the Main thread. SpaceEntity.dismissInserted links the disband
 * handler and the history-cleared handler.
 */
package com.jalberio.im.component.message.view

import Peers.ChatConstants
import Peers.ChatParams
import Peers.CommunityDataType
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.db.entity.SpaceEntity
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.data.ChatContent
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.isSpaceDismissed
import com.jalberio.im.component.utils.extension.toUtf8String
import Peers.NativeClassHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 群聊场景下需要处理的逻辑在这里
 */
class MessageSpaceCommunityHelper(val activity: MessageActivity) {
    fun handleSpaceActive() {// 激活群聊会话
        if (AppStatusManager.isAppInvalid())
            return
        if (!activity.isCommunity())
            return
        // The returned flag is only logged; a failed activation changes nothing else here.
        val success = NativeClassHolder.instance.osnChatActive(
            activity.peerId
        )
        Timber.d("space active name[${activity.title_2.text}], success?[$success]")
    }

    fun handleSpaceAnnouncementInsert() {// 处理群公告发生改变
        if (AppStatusManager.isAppInvalid())
            return
        if (!activity.isCommunity())
            return
        // No fetch happens while activity.isFirstLoad is true.
        if (activity.isFirstLoad)
            return
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val uncheckedAnnouncement =
                NativeClassHolder.instance.osnCommunityGetData(
                    activity.peerId,
                    CommunityDataType.ANNOUNCEMENT
                )
            // If the fetched bytes fail bytesValid, the method stops before touching the database
            // or the list.
            if (!bytesValid(uncheckedAnnouncement))
                return@launch
            val announcement = uncheckedAnnouncement!!.toUtf8String()
            val savedAnnouncement =
                com.jalberio.im.component.universe.repo.UniverseCommunityRepository.getAnnouncementInDbById(
                    activity.peerId
                )
            Timber.d("announcement insert process deso:$announcement")
            Timber.d("announcement insert process db:$savedAnnouncement")

            // An empty announcement is still saved, so the stored value follows the cleared state.
            // No message is inserted or shown in that case.
            if (announcement.isEmpty()) {
                com.jalberio.im.component.universe.repo.UniverseCommunityRepository.addAnnouncementInDb(
                    activity.peerId,
                    uncheckedAnnouncement
                )
                return@launch
            }

            // When the text matches what the database already holds, the method stops. This keeps
            // repeated calls from inserting the same announcement twice.
            if (savedAnnouncement == announcement)
                return@launch
            // 插入时间取最新消息时间（没有则取当前时间）再加 200ms
            val latestMessage = activity.adapter.getLatestMessage()
            // For example, if the newest message has timestamp 1000, insertTime is 1200, which
            // places the announcement after it by time. With an empty list, the current time plus
            // 200 is used.
            val insertTime =
                (latestMessage?.timeStamp ?: System.currentTimeMillis()) + 200
            // 一. 将业务消息插入到IM
            val insertResult = NativeClassHolder.instance.osnChatInsertText(
                activity.peerId,
                activity.peerId,
                ChatParams.DEFAULT,
                ChatConstants.ACTION_UNIVERSE_ANNOUNCE,
                uncheckedAnnouncement,
                insertTime
            )
            // The database is updated only when the native insert succeeds. After a failure the
            // stored text stays old, so the next call sees a difference and tries again.
            if(insertResult){
                // 二. 更新DB
                com.jalberio.im.component.universe.repo.UniverseCommunityRepository.addAnnouncementInDb(
                    activity.peerId,
                    uncheckedAnnouncement
                )
            }
            // The list message is added whether or not the native insert succeeded. It is skipped
            // only when the adapter's newest announcement already has this text.
            val latest = activity.adapter.findLatestAnnouncement()
            if (latest == announcement)
                return@launch
            // Adapter changes are made on the Main thread; the fetching above stays on IO.
            withContext(Dispatchers.Main) {
                activity.adapter.handleNewMessage(
                    com.jalberio.im.component.message.data.Message(
                        sender = activity.peerId,
                        receiver = activity.peerId,
                        timeStamp = insertTime,
                        eventTimestampMs = insertTime,
                        action = ChatConstants.ACTION_UNIVERSE_ANNOUNCE,
                        content = com.jalberio.im.component.message.data.ChatContent(
                            text = announcement
                        ),
                        isSendSuccess = true,
                        isRead = true
                    )
                )
            }
            Timber.d("announcement insert process result[$insertResult], communityId[${activity.peerId}]")
        }
    }

    fun handleSpaceDismissInserted() {// 处理群解散消息的插入
        if (!activity.isCommunity())
            return
        // The handler continues only for a community that isSpaceDismissed reports as dismissed.
        if (!isSpaceDismissed(activity.peerId))
            return
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val spaceEntity = JalbeRioDb.getDatabase().spaceDao().getSource(activity.peerId)
            // If the stored record already has dismissInserted set, the notice is not added again.
            if (spaceEntity != null && spaceEntity.dismissInserted)
                return@launch
            delay(50L)
            // 插入业务消息
            withContext(Dispatchers.Main) {
                val current = System.currentTimeMillis()
                activity.adapter.handleNewMessage(
                    Message(
                        sender = activity.peerId,
                        receiver = activity.peerId,
                        timeStamp = current,
                        eventTimestampMs = Long.MAX_VALUE,
                        action = ChatConstants.SPACE_DISBANDED_ACTION,
                        content = ChatContent(
                            text = ""
                        ),
                        isSendSuccess = true,
                        isRead = true
                    )
                )
            }
            // 更新DB
            val newSpaceEntity = spaceEntity ?: SpaceEntity(
                spaceId = activity.peerId,
                shortInviteKey = "",
                sharedKey = "",
                dismissInserted = false
            )
            JalbeRioDb.getDatabase().spaceDao().insertEntity(newSpaceEntity)
        }
    }

    fun handleSpaceChatHistoryClearedSucceed() {// 处理群聊天记录清除成功
        if (!activity.isCommunity()) {
            return
        }
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val spaceEntity = JalbeRioDb.getDatabase().spaceDao().getSource(activity.peerId)
            // If no record exists, nothing is written. Setting dismissInserted to true makes later
            // handleSpaceDismissInserted calls return before adding a notice, and shortInviteKey
            // is cleared in the same write.
            if (spaceEntity != null) {
                spaceEntity.dismissInserted = true
                spaceEntity.shortInviteKey = ""
                JalbeRioDb.getDatabase().spaceDao().insertEntity(spaceEntity)
            }
        }
    }
}
