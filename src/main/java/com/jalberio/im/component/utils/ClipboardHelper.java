/*
 * Writes plain text to and reads text from the system clipboard through the application context,
 * so neither method needs an activity.
 */
package com.jalberio.im.component.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.jalberio.im.component.application.WmApp;

public final class ClipboardHelper {
    public static final ClipboardHelper INSTANCE = new ClipboardHelper();

    public final void copyText(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) WmApp.Companion.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is a user-visible description of the clip, while the text is what gets pasted.
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    public final String getText() {
        ClipboardManager clipboard = (ClipboardManager) WmApp.Companion.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String result;
        if (!clipboard.hasPrimaryClip()) {
            result = null;
        } else {
            ClipData clip = clipboard.getPrimaryClip();
            // Returns null when there is no clip, the clip has no items, or the first item has no
            // text, as with a URI-only item; later items are ignored.
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item firstItem = clip.getItemAt(0);
                CharSequence text = firstItem.getText();
                result = text != null ? text.toString() : null;
            } else {
                result = null;
            }
        }

        return result;
    }
}
