/*
 * Converts between dp and pixels with the app's display density and reads the screen size in
 * pixels.
 */
package com.jalberio.im.component.utils;

import com.jalberio.im.component.application.WmApp;

public final class NetworkStatus {

    public final boolean isLargeScreen() {
        // Example: at density 2.0, 533 dp becomes 533*2+0.5 = 1066.5, truncated to 1066, so the
        // shorter side must be at least 1066 px; adding 0.5 before the cast rounds positive values
        // to nearest.
        return Math.min(this.getScreenWidth(), this.getScreenHeight()) >= this.dpToPx(533.0F);
    }

    public final int dpToPx(float dp) {
        return (int) (dp * WmApp.Companion.getAppContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public final int pxToDp(float px) {
        return (int) (px / WmApp.Companion.getAppContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public final int getScreenWidth() {
        return WmApp.Companion.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public final int getScreenHeight() {
        return WmApp.Companion.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static final NetworkStatus INSTANCE = new NetworkStatus();
}
