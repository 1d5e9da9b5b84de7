/*
 * Keeps the post-detail input bar in step with the soft keyboard. update records the keyboard
 * state on the activity, collapses every panel when the keyboard opens, and on close opens the
 * voice or emoji panel flagged by a pending click, else restores the comment hint. onLayoutChange
 * only logs.
 */
package com.jalberio.im.component.feed.helper

import android.view.View
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.view.FeedInputView
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.getString
import com.jalberio.im.component.utils.keyboard.KeyBoardObserver
import timber.log.Timber

class FeedDetailKeyboardHelper(val activity: FeedPostDetailActivity) : KeyBoardObserver, View.OnLayoutChangeListener {
	override fun update(keyboardActive: Boolean, keyBoardHeight: Int) {
		activity.keyboardActive = keyboardActive
		val feedInput: FeedInputView = activity.feedInput
		// handle input view
		if (keyboardActive) {
			// emoji panel showing
			if (feedInput.emojiPanel.visibility == View.VISIBLE) {
				feedInput.toggleEmojiIcon(true)
			}
			// hide all panel show keyboard
			feedInput.hideAllWithNoAnim()
		} else {
			feedInput.toggleEmojiIcon(true)
			// The voice flag is checked first, so it wins when both click flags are set.
			if (feedInput.voiceClickReady) {
				// show voice panel
				feedInput.showVoice()
			} else if (feedInput.emojiClickReady) {
				// show emoji panel
				feedInput.showEmoji()
			} else {
				feedInput.input.hint = getString(StringResourceIds.ADD_A_COMMENT)
			}
		}
		// reset send style
		feedInput.postDelayed({
			// Runs 200 ms later, after the panel switch, using the keyboardActive value captured
			// at call time.
			feedInput.toggleKeyboardStyle(keyboardActive)
		}, 200)
	}

	override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		when (v?.id) {
			ResourceIds.view_activity_feed_input -> {
				// A rise of the input view's top by at least getDp(50) counts as shown; oldTop
				// 1800 and top 1100 give 700.
				if (oldTop - top >= getDp(50)) {
					Timber.d("feed detail keyboard presented")
				} else {
					Timber.d("feed detail keyboard hidden")
				}
			}
		}
	}
}
