/*
 * Sets the activity's first-sight name label to the display name of its target peer, looked up
 * through the connection repository. It does nothing if the process-killed check is true, and logs
 * failures instead of throwing.
 */
package com.jalberio.im.component.voip.view

import logging.Logger
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadRemoteName(activity: VoipActivity) {
    if (AppStatusManager.isProcessKilled()) return
    return try {
        activity.nameFirstSight.text =
            RelationUtils.getContactDisplayName(ConnectionRepository.fetchContactInfoAwaitCacheFirst(activity.targetPeer))
    } catch (e: Exception) {
        e.printStackTrace()
        // A null exception message is logged as an empty string.
        Logger.error(e.message ?: "")
    }
}
