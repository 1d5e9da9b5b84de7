/*
 * Drives a simulated preparing-progress feed for ChatActivity. One hand-built event goes out on
 * one bus channel, then the given JSON is parsed again each second into a fresh event, whose
 * counters are overwritten before it is posted on a second channel. Any exception ends the run and
 * is logged.
 */
package com.jalberio.im.component.message.chat

import logging.Logger

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.notification.data.WmDesoEventParams
import com.jalberio.im.component.notification.data.WmProgressNotifyData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

import kotlinx.coroutines.delay

/**
 * Simulates preparing progress: posts a test event, then parses [json] and posts the result
 * once a second, 100 times.
 */
internal suspend fun ChatActivity.runPreparingEventSimulation(json: String) {
    if (AppStatusManager.isProcessKilled()) return
    try {
        val event = WmDesoEvent(params = WmDesoEventParams(
            chat = 0,
            pendingItems = 50,
            memo = "test.pdf",
            progress = 0,
            list = arrayListOf(
                WmProgressNotifyData(chat = 0),
                WmProgressNotifyData(chat = 0)
            )
        ))
        // The seed event goes to "event_hvs_preparing", while the loop below posts to
        // "event_mlt_preparing".
        LiveEventBus.get("event_hvs_preparing", WmDesoEvent::class.java).postDelay(event, 0L)

        // Runs for i = 0 to 99, with one second after each post, so about 100 seconds in all.
        repeat(100) { i ->
            val event = SettingRepository.parseDesoEvent(stringToUtf8Bytes(json))
            // If parsing yields null, these writes are skipped and null is posted.
            event?.params?.pendingItems = i
            event?.params?.chat = 0
            // True for i = 0, 5, 10 and so on, which is 20 of the 100 ticks. Those ticks get a
            // random 8-digit memo and the current time as handle.
            if (i % 5 == 0) {
                event?.params?.memo = (10_000_000..99_999_999).random().toString()
                event?.params?.handle = System.currentTimeMillis()
            }
            LiveEventBus.get("event_mlt_preparing", WmDesoEvent::class.java).postDelay(event, 0L)
            delay(1000)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
