/*
 * Feeds the activity's view-model state flow into a VoipStateCollector, unless the process is
 * reported killed.
 */
package com.jalberio.im.component.voip.view

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CoroutineScope

/**
 * 收集状态流，出错时打印并记录异常
 */
class HandleStateCollectLambda(
    private val activity: VoipActivity
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            // This suspends while the flow emits, and any exception, cancellation included, is
            // printed and logged but not rethrown.
            activity.viewModel.state.collect(VoipStateCollector(activity))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
        }
    }
}
