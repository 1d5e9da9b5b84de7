/*
 * Suspends the caller for 500 ms unless AppStatusManager reports the process killed, and logs any
 * failure other than cancellation.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun checkInviteLinkAfter500Ms() {
    if (AppStatusManager.isProcessKilled()) return
    try {
        delay(500)
    } catch (e: Exception) {
        // This is rethrown so that cancelling the caller's scope still ends the wait.
        if (e is CancellationException) throw e
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
