/*
 * Reports the outcome of a group forward by posting one of three bus events. The choice depends on
 * two oversize flags that the caller fills through shared Refs before run.
 */
package com.jalberio.im.component.connections.model

import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.AppStatusManager
import kotlin.jvm.internal.Ref

class ForwardGroupsResultTask(
    private val viewModel: ConnectionsViewModel,
    private val oversizeToCommunity: Ref.BooleanRef,
    private val overSizeLfsCommunity: Ref.BooleanRef,
    private val result: Ref.BooleanRef
) {
    fun run() {
        if (AppStatusManager.isProcessKilled()) return

        try {
            // The first oversize flag takes precedence when both are set. Only when neither is set
            // does the plain result event fire and the result reach the view model.
            if (oversizeToCommunity.element) {
                LiveEventBus
                    .get("event_forward_message_result_oversize_to_space", Boolean::class.java)
                    .postDelay(true, 0)
            } else if (overSizeLfsCommunity.element) {
                LiveEventBus
                    .get("event_forward_message_result_oversize_lfs_to_space", Boolean::class.java)
                    .postDelay(true, 0)
            } else {
                LiveEventBus
                    .get("event_forward_message_result", Boolean::class.java)
                    .postDelay(true, 0)
                viewModel._sendResult.value = result.element
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
