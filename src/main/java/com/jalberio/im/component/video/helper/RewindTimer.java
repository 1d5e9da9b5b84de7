/*
 * Drives a continuous rewind during a long press. Each onTick moves the player 10 seconds back,
 * never below zero, until SeekGestureHelper ends it through resetSeek.
 */
package com.jalberio.im.component.video.helper;

import logging.Logger;

import com.jalberio.im.component.utils.CountDownTimer2;
import com.jalberio.im.component.video.WmSubtitleVideoPlayer;

import kotlin.ranges.RangesKt;

public final class RewindTimer extends CountDownTimer2 {
    public final SeekGestureHelper helper;
    public final WmSubtitleVideoPlayer player;

    public RewindTimer(SeekGestureHelper seekGestureHelper, WmSubtitleVideoPlayer wmSubtitleVideoPlayer) {
        super(Long.MAX_VALUE, 500L);
        this.helper = seekGestureHelper;
        this.player = wmSubtitleVideoPlayer;
    }

    @Override // com.jalberio.im.component.utils.CountDownTimer2
    public void onFinish() {
    }

    @Override // com.jalberio.im.component.utils.CountDownTimer2
    public void onTick(long millisUntilFinished) {
        // Only the seekEnabled flag stops this timer; the forward-seek block is not checked when
        // rewinding.
        if (this.helper.getSeekEnabled()) {
            this.helper.resetSeek();
            return;
        }
        this.player.setHadSeekTouchOpen(true);
        // For example, position 4000 gives max(-6000, 0) = 0, so a tick near the start seeks to
        // the beginning.
        long position = RangesKt.coerceAtLeast(this.player.getGSYVideoManager().getCurrentPosition() - 10000L, 0L);
        this.player.seekToPosition(position);
        Logger.d("video debug long touch rewind current position[" + this.player.getGSYVideoManager().getCurrentPosition() + "], total[" + this.player.getDuration() + "]");
    }
}
