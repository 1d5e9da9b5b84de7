/*
 * Hides the soft keyboard for an activity and shows it for an edit text.
 */
package com.jalberio.im.component.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.jalberio.im.component.utils.extension.ExtensionRunner;

public final class KeyboardUtils {
    public static final int defaultSize = 8;
    public static final KeyboardUtils INSTANCE;

    public static void hideKeyboard(Activity activity) {
        // With the insets controller the IME is hidden for the whole window without needing a
        // focused view; the fallback needs the focused view's window token and does nothing when
        // no view has focus.
        if (ExtensionRunner.useInsetsController()) {
            WindowInsetsControllerCompat controller =
                    WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.ime());
        } else {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }

    // 记得注意 focus 应该放在 edit
    public static void showKeyboard(EditText editText) {
        if (editText == null) return;
        // The input method manager shows the keyboard only for the focused view, so focus is
        // requested first; SHOW_IMPLICIT marks the request as not explicitly asked by the user.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    static {
        INSTANCE = new KeyboardUtils();
    }
}
