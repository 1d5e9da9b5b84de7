/*
 * Runs a repeating tick that asks the activity's list helper to check post expiry. resetTimer
 * cancels any running timer before starting a new one, so at most one is active; releaseTimer
 * stops it.
 */
package com.jalberio.im.component.feed.helper

import android.os.CountDownTimer
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity

class FeedDetailTimerHelper(val activity: FeedPostDetailActivity) {
	var countDownTimer: CountDownTimer? = null

	/**
	 * With the defaults, ticks come every 1000 ms and onFinish is effectively never reached.
	 */
	fun resetTimer(millisInFuture: Long = Long.MAX_VALUE, countDownInterval: Long = 1000) {
		countDownTimer?.cancel()
		countDownTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
			override fun onTick(millisUntilFinished: Long) {
				activity.listHelper.checkPostExpiry()
			}

			override fun onFinish() {
			}

		}.start()
	}

	fun releaseTimer() {
		countDownTimer?.cancel()
		countDownTimer = null
	}
}
