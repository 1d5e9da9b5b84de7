/*
 * Runs as an actor that reads messages one at a time and handles them by their processed type.
 * Type 1 starts a delayed handling job and stores it under the message crc. Type 2 cancels any
 * stored job for that crc and hands the message on at once. Other types are ignored.
 */
package com.jalberio.im.component.message.model

import com.jalberio.im.component.application.WmAppDesoInitHelper
import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

private class MessageRepositoryAlritixActor {
    suspend fun run(scope: ActorScope<Message>) {
        // Completion handlers may run on other threads, so the map is a concurrent one shared with
        // the loop.
        val map: MutableMap<Long, Job> = ConcurrentHashMap()
        for (msg in scope.channel) {
            when (msg.alritixProcessedType) {
                // Type 1 schedules delayed handling; type 2 cancels it and handles the message at once
                1 -> {
                    val job = scope.launch { MessageRepositoryAlritixJob(msg).run() }
                    val crc = msg.msgCrc!!
                    map[crc] = job
                    // The two-argument remove clears the entry only while it still maps to this
                    // job, so a newer job stored under the same crc stays.
                    job.invokeOnCompletion { map.remove(crc, job) }
                }
                2 -> {
                    // With no crc or no pending job, nothing is cancelled, but the helper is still
                    // called.
                    msg.msgCrc?.let { map.remove(it) }?.cancel()
                    WmAppDesoInitHelper.msgHelper?.onMessageAlritix(msg)
                }
            }
        }
    }
}
