/*
 * Holds process-wide build and locale settings, all set once in the static initializer; isDebug
 * reads the debug flag.
 */
package com.jalberio.im.component.utils;

import android.os.Build;

import java.util.Locale;

public final class AppEnv {
    public static final boolean debugEnabled;
    public static final int buildSize;
    public static final String abi;
    public static Locale locale;
    public static Locale defaultLocale;
    public static String languageCode;
    public static final AppEnv INSTANCE;

    public final boolean isDebug() {
        return debugEnabled;
    }

    static {
        INSTANCE = new AppEnv();
        buildSize = 8;
        debugEnabled = true;
        // Takes the first entry of the device's supported ABIs, which Android lists in order of
        // preference.
        abi = Build.SUPPORTED_ABIS[0];
        locale = Locale.ENGLISH;
        defaultLocale = Locale.ENGLISH;
        languageCode = "EN";
    }
}
