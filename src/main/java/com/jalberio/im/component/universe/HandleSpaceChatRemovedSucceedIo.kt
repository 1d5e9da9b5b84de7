/*
 * After a space chat is removed, clears the short invite key on the peer's space record in the
 * local database and saves the record again. The lookup and the write are guarded separately, and
 * a record that is missing or fails to load means nothing is written. Nothing runs if the process
 * is flagged as killed.
 */
package com.jalberio.im.component.universe

import android.annotation.SuppressLint
import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.db.entity.SpaceEntity as SpaceChatSession

@SuppressLint("CheckResult")
internal fun handleSpaceChatRemovedSucceedIo(activity: SpaceInfoActivity) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    var spaceChatSession: SpaceChatSession?
    try {
        spaceChatSession = com.jalberio.im.component.db.data_base.JalbeRioDb.getDatabase()
            .spaceDao().getSource(activity.peerId)
    } catch (ignored: Exception) {
        // A failed lookup is swallowed and treated the same as a missing record.
        spaceChatSession = null
    }
    if (spaceChatSession != null) {
        try {
            // Clear the space's stored invite link and store the session again
            spaceChatSession.shortInviteKey = ""
            // The record is written back through insertEntity.
            com.jalberio.im.component.db.data_base.JalbeRioDb.getDatabase().spaceDao().insertEntity(spaceChatSession)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
