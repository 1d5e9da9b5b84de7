/*
 * Counts down to a deadline, calling onTick about once per interval and onFinish once time runs
 * out. One message of what 1, handled by handlerCallback, drives it: start sets the deadline and
 * posts it, each handled message posts the next, and cancel removes pending ones and sets a flag
 * the callback checks.
 */
package com.jalberio.im.component.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Callbacks run on the main looper when the timer is built on the main thread. Otherwise they run
 * on a dedicated HandlerThread that quits after onFinish or cancel.
 */
public abstract class CountDownTimer2 {
    public final long millisInFuture;
    public final long countDownInterval;
    /**
     * Deadline on the elapsedRealtime clock, so wall-clock changes do not shift it.
     */
    public long stopTimeInFuture;
    public Handler handler;
    public boolean cancelled = false;
    public HandlerThread handlerThread;

    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        super();
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        // A Handler built without a looper binds to the current thread's looper, so off the main
        // thread a looper thread is started first.
        if (!this.isMainThread()) {
            this.handlerThread = new HandlerThread("CountDownTimerThread");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper(), this.handlerCallback);
        } else {
            this.handler = new Handler(this.handlerCallback);
        }
    }

    public final synchronized CountDownTimer2 start() {
        this.cancelled = false;
        // A zero or negative length finishes at once, synchronously on the calling thread, and no
        // message is posted.
        if (this.millisInFuture <= 0L) {
            this.onFinish();
            if (this.handlerThread != null) this.handlerThread.quit();
            return this;
        } else {
            this.stopTimeInFuture = SystemClock.elapsedRealtime() + this.millisInFuture;
            Handler timerHandler = this.handler;
            timerHandler.sendMessage(timerHandler.obtainMessage(1));
            return this;
        }
    }

    public final synchronized void cancel() {
        // The flag covers a message already dequeued and waiting on the lock, which removeMessages
        // cannot reach.
        this.cancelled = true;
        this.handler.removeMessages(1);
        if (this.handlerThread != null) this.handlerThread.quit();
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }

    public Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Locks the timer so start and cancel cannot interleave with a tick.
            synchronized (CountDownTimer2.this) {
                if (CountDownTimer2.this.cancelled) {
                    return true;
                } else {
                    // 剩余时间
                    long millis = CountDownTimer2.this.stopTimeInFuture - SystemClock.elapsedRealtime();
                    // Deadline passed: finish and stop the looper thread; no further message is
                    // posted.
                    if (millis <= 0L) {
                        CountDownTimer2.this.onFinish();
                        if (CountDownTimer2.this.handlerThread != null) CountDownTimer2.this.handlerThread.quit();
                        return false;
                    }

                    if (millis >= CountDownTimer2.this.countDownInterval) {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        CountDownTimer2.this.onTick(millis);

                        // take into account user's onTick taking time to execute
                        // 检查一次 下次检查间隔
                        long delay =
                                lastTickStart + CountDownTimer2.this.countDownInterval - SystemClock.elapsedRealtime();
                        // skip the intervals that onTick already used up
                        for (; delay < 0L; delay += countDownInterval) {
                        }
                        // The delay is measured from when onTick began; for example, interval 1000
                        // ms and an onTick taking 2500 ms give -1500, the loop adds 1000 twice to
                        // reach 500, so the next tick lands on an interval boundary instead of
                        // firing at once.
                        CountDownTimer2.this.handler.sendMessageDelayed(CountDownTimer2.this.handler.obtainMessage(1), delay);
                    } else {
                        // Less than one interval remains, so no tick is sent; the next message
                        // arrives at the deadline and calls onFinish.
                        CountDownTimer2.this.handler.sendMessageDelayed(CountDownTimer2.this.handler.obtainMessage(1), millis);
                    }

                    return false;
                }
            }
        }
    };
}
