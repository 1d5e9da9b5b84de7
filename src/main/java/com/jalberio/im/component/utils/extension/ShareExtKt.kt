/*
 * Four suspend waits, two of 500 ms and two of 2000 ms, with identical bodies; each returns at
 * once when AppStatusManager reports the process killed, and otherwise delays, passing
 * cancellation on and swallowing any other exception after logging it.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * 安全延迟检测 - 500ms
 */
internal suspend fun delayedCheck500() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    // Any exception thrown by delay, other than cancellation, is logged here and not rethrown to the caller.
    try {
        delay(500L)
    } catch (e: Exception) {
        // Rethrowing keeps coroutine cancellation working; without it a cancelled caller would
        // carry on after the wait.
        if (e is CancellationException) throw e
        e.printStackTrace()
        // A null message is logged as an empty string.
        Logger.error(e.message ?: "")
    }
}

/**
 * 安全延迟检测 - 2000ms
 */
internal suspend fun delayedCheck2000() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        delay(2000L)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}

/**
 * 安全延迟检测 - 500ms
 */
internal suspend fun delayedCheck500Second() {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        delay(500L)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}

/**
 * 安全延迟检测 - 2000ms
 */
internal suspend fun delayedCheck2000Second() {
    // As in the other three, a killed process means no wait at all.
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        delay(2000L)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
