/*
 * Looks up the connection record for one chat peer and either stores a default record for a new
 * peer or applies the record's ttl to the chat screen. The peer is found by matching peerId
 * against targetId in the connection list. A found ttl is first stored on the activity, then on
 * the main thread it switches the input frame background and hint between the ttl > 0 mode and the
 * normal one.
 */
package com.jalberio.im.component.message.chat

import logging.Logger

import app.res2.DrawableIds

import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ThemeUtils

import com.jalberio.im.component.db.entity.ConnectionEntity
import com.jalberio.im.component.db.entity.UserWithConnList as ConnectionFlow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.LoginRepository

internal suspend fun updateConnectionCountdown(targetId: Int?, activity: ChatActivity, connectionFlow: ConnectionFlow?) {
    // A null flow or a null or empty list returns at once, so no default record is inserted in
    // those cases even for a non-null targetId.
    if (connectionFlow == null) return
    val list = connectionFlow.connections
    if (list.isNullOrEmpty()) return
    // A null targetId never matches, and no default record is inserted for it.
    val findConn = list.find { targetId != null && it.peerId == targetId }
    if (findConn == null) {
        if (targetId == null) return
        // 没有该会话的连接记录时插入一条默认记录
        JalbeRioDb.getDatabase().connectionDao().insertEntity(ConnectionEntity(
            targetId!!, LoginRepository.uid, "", 0))
    } else {
        val ttl = findConn.ttl
        // countdown is written on the caller's dispatcher, before the switch to Main.
        activity.countdown = ttl
        withContext(Dispatchers.Main) {
            // If the process is marked killed, the UI update is skipped, but the debug log below
            // still runs.
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
                activity.binding.editBox.inputFrame.setBackground(
                    ThemeUtils.getThemeDrawable(if (ttl > 0) DrawableIds.shape_msg_edit_container_dis_mode else DrawableIds.shape_msg_edit_container)
                )
                // Example: ttl 30 and a user count of 0 call updateHint(true, true), and the frame
                // gets the dis_mode drawable.
                activity.binding.editBox.updateHint(LoginRepository.cleanupAndGetUserCount() >= 0, ttl > 0)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        Logger.debug("database flow getUsersWithConnList peer[${targetId}], ttl[${ttl}]")
    }
}
