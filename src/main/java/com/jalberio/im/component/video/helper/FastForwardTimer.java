/*
 * Drives a continuous fast-forward during a long press. Each onTick jumps the player 10 seconds
 * ahead, capped at the duration, until the owning SeekGestureHelper ends the seek through
 * resetSeek.
 */
package com.jalberio.im.component.video.helper;

import logging.Logger;

import com.jalberio.im.component.utils.CountDownTimer2;
import com.jalberio.im.component.video.WmSubtitleVideoPlayer;

import kotlin.ranges.RangesKt;

public final class FastForwardTimer extends CountDownTimer2 {
    public final SeekGestureHelper helper;
    public final WmSubtitleVideoPlayer player;

    public FastForwardTimer(SeekGestureHelper seekGestureHelper, WmSubtitleVideoPlayer wmSubtitleVideoPlayer) {
        super(Long.MAX_VALUE, 500L);
        this.helper = seekGestureHelper;
        this.player = wmSubtitleVideoPlayer;
    }

    @Override // com.jalberio.im.component.utils.CountDownTimer2
    public void onFinish() {
    }

    @Override // com.jalberio.im.component.utils.CountDownTimer2
    public void onTick(long millisUntilFinished) {
        // seekEnabled becomes false when the long press starts. A true value here, or a
        // forward-seek block, makes this tick end the whole seek instead of jumping.
        if (this.helper.getSeekEnabled() || this.helper.getPlayer().getInitHelper().isForwardSeekBlocked()) {
            this.helper.resetSeek();
            return;
        }
        this.player.setHadSeekTouchOpen(true);
        // For example, position 95000 and duration 100000 give min(105000, 100000) = 100000.
        long position = RangesKt.coerceAtMost(this.player.getGSYVideoManager().getCurrentPosition() + 10000L, this.player.getDuration());
        this.player.seekToPosition(position);
        Logger.d("video debug long touch fast forward current position[" + position + "], total[" + this.player.getDuration() + "]");
    }
}
