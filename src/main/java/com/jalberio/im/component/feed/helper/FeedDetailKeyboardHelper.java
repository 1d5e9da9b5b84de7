/*
 * Follows the soft keyboard on the post detail screen and switches the comment input between
 * keyboard, emoji and voice states. A window-insets listener on the decor view compares IME
 * visibility with the keyboardVisible flag and calls update only when visibility flips. update
 * sets the activity's keyboard flag, adjusts the FeedInputView panels and icon, and 200 ms later
 * tells the input the new state. onLayoutChange only logs, based on how far the input view's top
 * edge moved.
 */
package com.jalberio.im.component.feed.helper;

import logging.Logger;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.res2.ResourceIds;
import app.res2.StringResourceIds;

import com.jalberio.im.component.feed.activity.FeedPostDetailActivity;
import com.jalberio.im.component.feed.view.FeedInputView;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import keyboard.KeyboardListener;

public final class FeedDetailKeyboardHelper implements KeyboardListener, View.OnLayoutChangeListener {
    public final FeedPostDetailActivity activity;
    /**
     * Last IME visibility seen. It turns repeated insets callbacks into single show and hide
     * events.
     */
    public boolean keyboardVisible;

    public FeedDetailKeyboardHelper(FeedPostDetailActivity activity) {
        super();
        this.activity = activity;
        OnApplyWindowInsetsListener listener = (v, insets) -> {
            boolean visible = insets.isVisible(WindowInsetsCompat.Type.ime());
            int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            // Height changes while the keyboard stays shown do not call update again, so
            // keyboardHeight is only the height at the moment it appeared.
            if (keyboardVisible != visible) {
                keyboardVisible = visible;
                update(visible, height);
            }

            // The insets are returned unchanged, so child views still receive them.
            return insets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(this.activity.getWindow().getDecorView(), listener);
    }

    @Override
    public void update(boolean visible, int keyboardHeight) {
        this.activity.setKeyboardActive(visible);
        final FeedInputView feedInput = this.activity.getFeedInput();
        if (visible) {
            // An open emoji panel is hidden below, so the icon is switched back to match.
            if (ComponentExtKt.isVisible(feedInput.getEmojiPanel())) {
                feedInput.toggleEmojiIcon(true);
            }

            feedInput.hideAllWithNoAnim();
        } else {
            feedInput.toggleEmojiIcon(true);
            // When the keyboard closes, a pending voice tap takes priority over a pending emoji
            // tap. With neither pending, only the hint is reset.
            if (feedInput.getVoiceClickReady()) {
                feedInput.showVoice();
            } else if (feedInput.getEmojiClickReady()) {
                feedInput.showEmoji();
            } else {
                feedInput.getInput().setHint(ComponentExtKt.getStringOrEmpty(StringResourceIds.ADD_A_COMMENT));
            }
        }

        // The state change reaches the input 200 ms late, after the layout has had time to settle.
        // Captured values are final, so the callback uses the visibility from this call.
        feedInput.postDelayed((Runnable)(new Runnable() {
            public void run() {
                feedInput.onKeyboardStateChanged(visible);
            }
        }), 200L);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Integer viewId;
        if (v != null) {
            int it = v.getId();
            viewId = it;
        } else {
            viewId = null;
        }

        int inputViewId = ResourceIds.view_activity_feed_input;
        if (viewId != null && viewId == inputViewId) {
            // Positive when the view moved up. For example, top going from 1200 to 700 gives 500,
            // which is at least dpToPx(50) and so counts as presented.
            int size = 0 - (top - oldTop);
            if (size >= CommonExtKt.dpToPx(50)) {
                Logger.d("feed detail keyboard presented");
            } else {
                Logger.d("feed detail keyboard hidden");
            }
        }

    }
}
