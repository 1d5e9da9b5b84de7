/*
 * Owns at most one running countdown for the profile screen and starts or cancels it. startTimer
 * cancels any earlier timer before starting a ProfileCountDownTimer, which refreshes post
 * time-to-live in the list on every tick.
 */
package com.jalberio.im.component.feed.helper;

import android.os.CountDownTimer;

import com.jalberio.im.component.feed.activity.FeedProfileActivity;

public final class ProfileTimerHelper {
    public CountDownTimer timer;
    public final FeedProfileActivity activity;

    public final FeedProfileActivity getActivity() {
        return this.activity;
    }

    // Each set bit of the mask replaces the matching argument with its default.
    public static void startTimerWithDefaults(ProfileTimerHelper helper, long millisInFuture, long interval, int mask, Object marker) {
        // Mask 1 gives a duration of Long.MAX_VALUE and keeps the interval that was passed. Mask 3
        // also sets a 1000 ms tick.
        if ((mask & 1L) != 0L) {
            millisInFuture = Long.MAX_VALUE;
        }

        if ((mask & 2L) != 0L) {
            interval = 1000L;
        }

        helper.startTimer(millisInFuture, interval);
    }

    public final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }

        // Always null after this call, whether or not a timer was running.
        this.timer = (CountDownTimer)null;
    }

    public final void startTimer(long millisInFuture, long interval) {
        if (this.timer != null) {
            this.timer.cancel();
        }

        // Because the earlier timer is cancelled just above, a second start never leaves two
        // timers ticking on the list.
        this.timer = (CountDownTimer)(new ProfileCountDownTimer(millisInFuture, interval, this)).start();
    }

    public ProfileTimerHelper(FeedProfileActivity activity) {
        super();
        this.activity = activity;
    }
}
