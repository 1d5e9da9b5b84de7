package com.jalberio.im.component.feed.helper

import android.os.CountDownTimer

import com.jalberio.im.component.feed.activity.FeedProfileActivity

class FeedProfileUniverseHelper(val activity: FeedProfileActivity) {
    var countDownTimer: CountDownTimer? = null

    /**
     * Start a new timer, counting down [millisInFuture] in steps of [countDownInterval],
     * used to check the time to live of each post
     */
    fun startTimer(millisInFuture: Long = Long.MAX_VALUE, countDownInterval: Long = 1000) {
        // Cancel any running timer first, so repeated calls never leave two timers both calling
        // checkPostTTL on every tick.
        countDownTimer?.cancel()
        // With the default Long.MAX_VALUE duration the timer in effect never finishes, so onFinish
        // has nothing to do.
        countDownTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {
                activity.listHelper.checkPostTTL()
            }

        }.start()
    }

    /**
     * Cancels and clears the timer. A later startTimer starts a fresh one.
     */
    fun release() {
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
