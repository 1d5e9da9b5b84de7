/*
 * Waits one and a half seconds (1500 ms) and returns Unit, or returns null when the process is
 * reported killed or when the wait throws.
 */
package com.jalberio.im.component.voip.view

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 延时任务，进程已被回收或出错时返回 null
 */
class DelayedTaskLambda4 {
    suspend operator fun invoke(coroutineScope: CoroutineScope): Unit? {
        if (AppStatusManager.isProcessKilled()) {
            return null
        }

        return try {
            // Cancellation during the wait throws CancellationException, which is caught below as
            // null.
            delay(1500)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
            null
        }
    }
}
