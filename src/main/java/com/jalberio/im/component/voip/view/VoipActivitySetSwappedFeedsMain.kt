/*
 * Fills the VoipActivity name label with the display name of targetPeer's contact, which is looked
 * up through the repository's cache-first suspending fetch.
 */
package com.jalberio.im.component.voip.view

import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import logging.Logger

private suspend fun VoipActivity.setSwappedFeedsMain() {
    // The lookup is skipped entirely once the process is reported killed.
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        name.text = RelationUtils.getContactDisplayName(
            ConnectionRepository.fetchContactInfoAwaitCacheFirst(targetPeer)
        )
    } catch (e: Exception) {
        // On failure the label keeps its previous text.
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
