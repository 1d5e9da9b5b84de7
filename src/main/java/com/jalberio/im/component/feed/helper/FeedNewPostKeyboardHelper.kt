/*
 * Shows or hides the new-post voice panel as the soft keyboard opens and closes. update stores the
 * keyboard state on the activity and hides the panel while typing. onLayoutChange only logs,
 * counting a rise of at least getDp(50) in the input view's top as the keyboard being presented.
 */
package com.jalberio.im.component.feed.helper

import android.view.View
import app.res2.ResourceIds
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.keyboard.KeyBoardObserver
import timber.log.Timber

class FeedNewPostKeyboardHelper(val activity: FeedNewPostActivity) : KeyBoardObserver, View.OnLayoutChangeListener {
	var lastSelectionIndex = 0

	override fun update(keyboardActive: Boolean, keyBoardHeight: Int) {
		activity.isKeyboardActive = keyboardActive
		if (keyboardActive) {
			activity.voicePanel.setVisible(false)
		} else {
			// If keyboardWasShown is false, closing the keyboard leaves the panel hidden.
			if (activity.clickHelper.keyboardWasShown) {
				activity.voicePanel.setVisible(true)
			}
		}
	}

	override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		when (v?.id) {
			ResourceIds.view_activity_feed_input -> {
				if (oldTop - top >= getDp(50)) {
					Timber.d("feed detail keyboard presented")
				} else {
					Timber.d("feed detail keyboard hidden")
				}
			}
		}
	}
}
