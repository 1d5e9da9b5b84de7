/*
 * Filters repeated triggers: the action runs only when more than debounceTime milliseconds have
 * passed since the previous notifyAction call.
 */
package com.jalberio.library.camera

import android.os.SystemClock

internal class ActionDebouncer(
    private val action: () -> Unit,
    val debounceTime: Long = 300,
) {
    private var lastActionTime = 0L

    fun notifyAction() {
        val now = SystemClock.elapsedRealtime()
        val shouldPerformAction = now - lastActionTime > debounceTime
        // This is updated even when the action is skipped, so steady taps every 200 ms with the
        // 300 ms default run the action once.
        lastActionTime = now
        if (shouldPerformAction) {
            action.invoke()
        }
    }
}
