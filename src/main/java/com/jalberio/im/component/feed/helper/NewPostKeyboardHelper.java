/*
 * Follows the soft keyboard on the new-post screen and shows or hides the activity's voice panel.
 * A window-insets listener on the decor view calls update only when IME visibility flips. A shown
 * keyboard hides the voice panel, and a hidden one brings it back only if the click helper says
 * the keyboard had been shown. It also keeps a keyboard height and a text selection offset for
 * callers, and logs large moves of the input view in onLayoutChange.
 */
package com.jalberio.im.component.feed.helper;

import logging.Logger;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.res2.ResourceIds;

import com.jalberio.im.component.feed.activity.FeedNewPostActivity;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import keyboard.KeyboardListener;

public final class NewPostKeyboardHelper implements KeyboardListener, View.OnLayoutChangeListener {
    public final FeedNewPostActivity activity;
    public boolean keyboardVisible;
    /**
     * Set only through setKeyboardHeight. The insets listener does not write it.
     */
    public int keyboardHeight;

    /** Cursor position of the post text, kept while the text is re-styled. */
    private int selection;

    public final void saveSelection(int selection) {
        this.selection = selection;
    }

    public final int savedSelection() {
        return this.selection;
    }

    public final int getKeyboardHeight() {
        return this.keyboardHeight;
    }

    public final void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    @Override
    public void update(boolean visible, int keyboardHeight) {
        this.activity.setKeyboardActive(visible);
        if (visible) {
            ComponentExtKt.setVisibleIf(this.activity.getVoicePanel(), false);
        } else if (this.activity.getClickHelper().getKeyboardWasShown()) {
            ComponentExtKt.setVisibleIf(this.activity.getVoicePanel(), true);
        }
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
            // Old top minus new top, so upward moves are positive. A 100 px rise reaches the
            // threshold when dpToPx(50) is 100 px or less.
            int size = 0 - (top - oldTop);
            if (size >= CommonExtKt.dpToPx(50)) {
                Logger.d("feed detail keyboard presented");
            } else {
                Logger.d("feed detail keyboard hidden");
            }
        }

    }

    public NewPostKeyboardHelper(FeedNewPostActivity activity) {
        super();
        this.activity = activity;
        OnApplyWindowInsetsListener listener = (v, insets) -> {
            boolean visible = insets.isVisible(WindowInsetsCompat.Type.ime());
            int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            // Only a change in visibility reaches update. Repeated insets with the same state are
            // dropped.
            if (this.keyboardVisible != visible) {
                this.keyboardVisible = visible;
                this.update(visible, height);
            }

            return insets;
        };
        ViewCompat.setOnApplyWindowInsetsListener(this.activity.getWindow().getDecorView(), listener);
    }
}
