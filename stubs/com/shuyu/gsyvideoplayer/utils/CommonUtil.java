// Stand-in for GSYVideoPlayer's CommonUtil: time text and screen size.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour; negative values count as 0.
     */
    public static String stringForTime(long timeMs) {
        long totalSeconds = Math.max(timeMs, 0L) / 1000L;
        long seconds = totalSeconds % 60L;
        long minutes = (totalSeconds / 60L) % 60L;
        long hours = totalSeconds / 3600L;
        if (hours > 0L) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
