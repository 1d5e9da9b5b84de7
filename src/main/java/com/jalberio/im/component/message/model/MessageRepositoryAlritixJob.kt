/*
 * Waits 200 ms, then gives the message to the message helper if one is set. Cancelling during the
 * delay skips the handoff.
 */
package com.jalberio.im.component.message.model

import com.jalberio.im.component.application.WmAppDesoInitHelper
import com.jalberio.im.component.message.data.Message
import kotlinx.coroutines.delay

internal class MessageRepositoryAlritixJob(private val msg: Message) {
    suspend fun run() {
        delay(200)
        WmAppDesoInitHelper.msgHelper?.onMessageAlritix(msg)
    }
}
