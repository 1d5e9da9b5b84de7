/*
 * Calls the post detail list's expiry check on each timer tick and does nothing when the count
 * ends.
 */
package com.jalberio.im.component.feed.helper;

import android.os.CountDownTimer;

public final class PostDetailCountDownTimer extends CountDownTimer {
    public final PostDetailTimerHelper timerHelper;

    @Override
    public void onTick(long millisUntilFinished) {
        // Reaches the list through the helper's activity, so the timer needs no reference of its
        // own to the list.
        this.timerHelper.getActivity().getListHelper().checkPostExpiry();
    }

    @Override
    public void onFinish() {
    }

    public PostDetailCountDownTimer(long millisInFuture, long interval, PostDetailTimerHelper timerHelper) {
        super(millisInFuture, interval);
        this.timerHelper = timerHelper;
    }
}
