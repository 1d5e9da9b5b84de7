/*
 * Static helpers that look up the system vibrator service on every call. Both vibrate methods do
 * nothing when the device reports no vibrator, while cancel calls the service without checking.
 */
package com.jalberio.im.component.voip.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib.hasVibrator()) {
            vib.vibrate(milliseconds);
        }
    }

    public static void vibrate(Context context, long[] pattern,int repeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib.hasVibrator()) {
            // Under the Android Vibrator API, repeat is the index in pattern where looping
            // restarts, and -1 plays the pattern once.
            vib.vibrate(pattern, repeat);
        }
    }

    public static void cancel(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.cancel();
    }
}
