/*
 * Runs a Kotlin action only when more than intervalMillis has passed since the previous call,
 * timed with the elapsedRealtime clock, so the first call always runs.
 */
package com.jalberio.im.component.utils.extension;

import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * !!【Not thread safe】
 *
 */
public final class ThrottledAction {

    public final long intervalMillis;
    public long lastInvokeTime;

    @NotNull
    public final Function0<Unit> action;

    public ThrottledAction(@NotNull Function0<Unit> action, long intervalMillis) {
        this.action = action;
        this.intervalMillis = intervalMillis;
    }

    public final void runThrottled() {
        boolean isOverInvoke;
        long current = SystemClock.elapsedRealtime();
        isOverInvoke = current - lastInvokeTime > intervalMillis;
        // This is updated even when the action is skipped. With a 500 ms interval and calls at
        // 1000, 1300 and 1700 ms, only the first runs, because each gap is measured from the last
        // call.
        lastInvokeTime = current;
        if (isOverInvoke) {
            action.invoke();
        }
    }
}
