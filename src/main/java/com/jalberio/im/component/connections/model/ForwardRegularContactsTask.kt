/*
 * Posts the forward-result bus event, then writes the result flag to the view model. It
 * immediately resets that flag to null, so the field holds the outcome only between these two
 * assignments.
 */
package com.jalberio.im.component.connections.model

import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.AppStatusManager
import kotlin.jvm.internal.Ref

class ForwardRegularContactsTask(
    private val viewModel: ConnectionsViewModel,
    private val result: Ref.BooleanRef
) {
    fun run() {
        // Nothing is posted or written when the process is reported killed.
        if (AppStatusManager.isProcessKilled()) return

        try {
            LiveEventBus
                .get("event_forward_message_result", Boolean::class.java)
                .postDelay(true, 0)
            viewModel._sendResult.value = result.element
            // Clear the result right after publishing it
            viewModel._sendResult.value = null
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
