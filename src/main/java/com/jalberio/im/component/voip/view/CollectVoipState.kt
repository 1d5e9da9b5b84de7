/*
 * Collects the socket service's event flow into a collector for the voip activity, unless the
 * process-killed check is true. Exceptions are printed and logged, not rethrown.
 */
package com.jalberio.im.component.voip.view

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.voip.socket.DesoSocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.sample

internal suspend fun CoroutineScope.collectVoipState(activity: VoipActivity) {
    if (AppStatusManager.isProcessKilled()) return
    return try {
        // sample(1000) passes on only the latest event in each 1000 ms window.
        DesoSocketService.eventFlow.sample(1000)
            .collect(TextStateCollector(activity))
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
