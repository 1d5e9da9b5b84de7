/*
 * Calls the profile list's post time-to-live refresh on each timer tick and does nothing when the
 * count ends.
 */
package com.jalberio.im.component.feed.helper;

import android.os.CountDownTimer;

public final class ProfileCountDownTimer extends CountDownTimer {
    public final ProfileTimerHelper timerHelper;

    @Override
    public void onTick(long millisUntilFinished) {
        // Goes through the helper's activity to reach the list helper.
        this.timerHelper.getActivity().getListHelper().refreshPostTtl();
    }

    @Override
    public void onFinish() {
    }

    public ProfileCountDownTimer(long millisInFuture, long interval, ProfileTimerHelper timerHelper) {
        super(millisInFuture, interval);
        this.timerHelper = timerHelper;
    }
}
