package com.jalberio.im.component.universe

import android.annotation.SuppressLint
import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import spacechat.SpaceChatSession

@SuppressLint("CheckResult")
internal fun handleSpaceChatRemovedSucceedIo(_this: SpaceInfoActivity) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    // A failed lookup is treated like a missing session, so nothing is updated.
    var spaceChatSession: SpaceChatSession?
    try {
        spaceChatSession = com.jalberio.im.component.db.data_base.JalbeRioDb.getDatabase()
            .spaceDao().getSource(_this.peerId)
    } catch (ignored: Exception) {
        spaceChatSession = null
    }
    if (spaceChatSession != null) {
        try {
            // Clear the space chat link and store the session again
            spaceChatSession.setHasSpaceChat(false)
            // The id and name are cleared to empty strings, not null.
            spaceChatSession.setSpaceChatId("")
            spaceChatSession.setSpaceChatName("")
            // Writes the whole session back with the link cleared; a failure here is only logged.
            com.jalberio.im.component.db.data_base.JalbeRioDb.getDatabase().spaceDao().insertEntity(spaceChatSession)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
