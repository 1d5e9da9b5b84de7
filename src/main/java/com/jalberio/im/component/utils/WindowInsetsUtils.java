/*
 * Pads a view by the system bar insets, top for the status bar and bottom for the navigation bar,
 * over its set-up padding.
 */
package com.jalberio.im.component.utils;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class WindowInsetsUtils {

    public static final void setupWindowInsets(View view, boolean statusBar, boolean navigationBar) {
        // The padding is captured once, so each new insets dispatch adds to the original padding
        // instead of growing on every pass.
        PaddingHolder initialPadding = getPadding(view);
        ViewCompat.setOnApplyWindowInsetsListener(view,
                (v, insets) -> applyInsets(initialPadding, statusBar, navigationBar, v, insets));
    }

    // Uses true for statusBar and navigationBar where the matching mask bit is set
    public static void setupWindowInsetsDefault(View view, boolean statusBar, boolean navigationBar, int mask, Object marker) {
        // Mask bit 1 forces statusBar to true and bit 2 forces navigationBar to true.
        setupWindowInsets(view, (mask & 1) != 0 ? true : statusBar, (mask & 2) != 0 ? true : navigationBar);
    }

    // Pads the view by the system bar insets on top of its initial padding
    public static WindowInsetsCompat applyInsets(PaddingHolder initialPadding, boolean statusBar, boolean navigationBar, View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Example: initial top 16 px and a 24 px status bar give top 40; left and right stay as
        // first captured.
        v.setPadding(
                initialPadding.getLeft(),
                initialPadding.getTop() + (statusBar ? systemBars.top : 0),
                initialPadding.getRight(),
                initialPadding.getBottom() + (navigationBar ? systemBars.bottom : 0)
        );
        // The insets are returned unconsumed, so child views receive them as well.
        return insets;
    }

    public static final PaddingHolder getPadding(View view) {
        return new PaddingHolder(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }
}
