/*
 * Reports dark mode from the night bits of the resources' uiMode; an undefined night setting
 * counts as not dark.
 */
package com.jalberio.im.component.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class ThemeUtils2 {

    public final boolean isDarkMode(Context context) {
        int currentMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static final ThemeUtils2 INSTANCE = new ThemeUtils2();
}
