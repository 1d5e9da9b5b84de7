/*
 * Turns touch gestures into seeks on a WmSubtitleVideoPlayer through two GestureDetectorCompat
 * instances, one for forward and one for backward. A single or double tap jumps 10 seconds. A long
 * press clears seekEnabled and starts a FastForwardTimer or RewindTimer stored on the player,
 * which keeps jumping on each tick. Those timers read seekEnabled and call back into resetSeek,
 * which clears the player's seek state and cancels and drops both timers. The player holds the
 * timer references, so the one-timer-at-a-time check and the cleanup both go through its getters
 * and setters.
 */
package com.jalberio.im.component.video.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import logging.Logger;

import com.jalberio.im.component.application.WmApp;
import com.jalberio.im.component.utils.CountDownTimer2;
import com.jalberio.im.component.video.WmSubtitleVideoPlayer;

public final class SeekGestureHelper {
    public final WmSubtitleVideoPlayer player;
    /**
     * Starts true. A long press sets it false, and the running timers end the seek on the first
     * tick that finds it true again.
     */
    public boolean seekEnabled;
    /**
     * Feeds the forward gestures; it only reacts to the touch events a caller passes to it.
     */
    public final GestureDetectorCompat fastForwardDetector;
    public final GestureDetectorCompat rewindDetector;

    public final boolean getSeekEnabled() {
        return this.seekEnabled;
    }

    public final void setSeekEnabled(boolean seekEnabled) {
        this.seekEnabled = seekEnabled;
    }

    public final GestureDetectorCompat getFastForwardDetector() {
        return this.fastForwardDetector;
    }

    public final GestureDetectorCompat getRewindDetector() {
        return this.rewindDetector;
    }

    /**
     * Ends any long-press seek. It clears the touch flag, notifies the player, then cancels each
     * timer and sets its slot to null. The null slot matters because a long press only starts a
     * timer when the slot is empty, so this lets the next one create a fresh timer. seekEnabled is
     * left as it is.
     */
    public final void resetSeek() {
        this.player.setHadSeekTouchOpen(false);
        this.player.onLongSeekEnd();
        CountDownTimer2 mFastForwardJob = this.player.getMFastForwardJob();
        if (mFastForwardJob != null) {
            mFastForwardJob.cancel();
        }
        this.player.setMFastForwardJob(null);
        CountDownTimer2 mRewindJob = this.player.getMRewindJob();
        if (mRewindJob != null) {
            mRewindJob.cancel();
        }
        this.player.setMRewindJob(null);
    }

    public final WmSubtitleVideoPlayer getPlayer() {
        return this.player;
    }

    public SeekGestureHelper(WmSubtitleVideoPlayer wmSubtitleVideoPlayer) {
        this.player = wmSubtitleVideoPlayer;
        this.seekEnabled = true;
        this.fastForwardDetector = new GestureDetectorCompat(WmApp.Companion.getAppContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
            public void onLongPress(MotionEvent motionEvent) {
                Logger.d("video debug gesture fast forward onLongPress action:" + motionEvent.getAction());
                super.onLongPress(motionEvent);
                int action = motionEvent.getAction();
                // Action 0 is ACTION_DOWN and starts the seek. Actions 1 and 3 are ACTION_UP and
                // ACTION_CANCEL and, like 12, end it. Any other action is ignored.
                if (action != 0) {
                    if (action == 1 || action == 3 || action == 12) {
                        SeekGestureHelper.this.resetSeek();
                    }
                    return;
                }
                SeekGestureHelper.this.setSeekEnabled(false);
                WmSubtitleVideoPlayer player = SeekGestureHelper.this.getPlayer();
                // Only one fast-forward timer runs at a time, so repeated long presses while one
                // is active start nothing new.
                if (player.getMFastForwardJob() == null) {
                    player.onLongSeekStart();
                    player.setMFastForwardJob(new FastForwardTimer(SeekGestureHelper.this, player));
                    CountDownTimer2 mFastForwardJob = player.getMFastForwardJob();
                    if (mFastForwardJob != null) {
                        mFastForwardJob.start();
                    }
                }
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onDoubleTap(MotionEvent motionEvent) {
                Logger.d("video debug gesture fast forward onDoubleTap");
                // GestureDetector does not confirm a single tap for a double tap, so this call
                // gives a double tap the same 10-second jump.
                onSingleTapConfirmed(motionEvent);
                return super.onDoubleTap(motionEvent);
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // When forward seeking is blocked, the tap does nothing beyond the default
                // handling.
                if (!SeekGestureHelper.this.getPlayer().getInitHelper().isForwardSeekBlocked()) {
                    Logger.d("video debug gesture fast forward onSingleTapConfirmed");
                    WmSubtitleVideoPlayer player = SeekGestureHelper.this.getPlayer();
                    // For example, at 95000 with duration 100000 the target 105000 is clamped to
                    // 100000.
                    long position = player.getGSYVideoManager().getCurrentPosition() + 10000L;
                    long duration = player.getDuration();
                    // clamp to the duration unless it is the unset marker (Long.MIN_VALUE + 1)
                    if (duration != -9223372036854775807L && position > duration) {
                        position = duration;
                    }
                    Logger.d("video debug fast forward to [" + position + "]");
                    player.seekToPosition(position);
                }
                return super.onSingleTapConfirmed(motionEvent);
            }
        });
        this.rewindDetector = new GestureDetectorCompat(WmApp.Companion.getAppContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
            public void onLongPress(MotionEvent motionEvent) {
                Logger.d("video debug gesture rewind onLongPress");
                super.onLongPress(motionEvent);
                WmSubtitleVideoPlayer player = SeekGestureHelper.this.getPlayer();
                int action = motionEvent.getAction();
                // Same action handling as the fast-forward long press.
                if (action != 0) {
                    if (action == 1 || action == 3 || action == 12) {
                        SeekGestureHelper.this.resetSeek();
                    }
                    return;
                }
                SeekGestureHelper.this.setSeekEnabled(false);
                // A rewind timer starts only when none is stored; unlike forward, no forward-seek
                // block applies here.
                if (player.getMRewindJob() == null) {
                    player.onLongSeekStart();
                    player.setMRewindJob(new RewindTimer(SeekGestureHelper.this, player));
                    CountDownTimer2 mRewindJob = player.getMRewindJob();
                    if (mRewindJob != null) {
                        mRewindJob.start();
                    }
                }
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onDoubleTap(MotionEvent motionEvent) {
                Logger.d("video debug gesture rewind onDoubleTap");
                // Routes a double tap to the single-tap rewind so it also jumps 10 seconds back.
                onSingleTapConfirmed(motionEvent);
                return super.onDoubleTap(motionEvent);
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                Logger.d("video debug gesture rewind onSingleTapConfirmed");
                WmSubtitleVideoPlayer player = SeekGestureHelper.this.getPlayer();
                long position = player.getGSYVideoManager().getCurrentPosition() - 10000L;
                // For example, at 4000 the target -6000 becomes 0. Rewind taps are never blocked.
                if (position <= 0L) {
                    position = 0L;
                }
                Logger.d("video debug rewind to [" + position + "]");
                player.seekToPosition(position);
                return super.onSingleTapConfirmed(motionEvent);
            }
        });
    }
}
