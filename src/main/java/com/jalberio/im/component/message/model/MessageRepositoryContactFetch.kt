/*
 * Fetches contact info for one entity through the connection repository. It does nothing once the
 * process is marked killed, and it logs exceptions instead of rethrowing them.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager

private class MessageRepositoryContactFetch(private val entityId: Int) {
    suspend fun run() {
        if (AppStatusManager.isProcessKilled()) {
            return
        }
        try {
            ConnectionRepository.fetchContactInfoAwait(entityId)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
