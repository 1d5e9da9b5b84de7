/*
 * Forwards one message, found by sender, timestamp and crc, to each target entity in turn, unless
 * the process is marked killed.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager

internal class MessageRepositoryForward(
    private val entityIds: IntArray,
    private val from: Int,
    private val timestamp: Long,
    private val crc: Long
) {
    fun run() {
        if (AppStatusManager.isProcessKilled()) {
            return
        }
        try {
            // An exception ends the loop, so later targets are not forwarded to. An empty array
            // does nothing.
            entityIds.forEach {
                MessageRepository.forward(from, it, timestamp, crc)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
        }
    }
}
