/*
 * Resolves the name of the current process and caches it in a public static field. getProcessName
 * tries Application.getProcessName first, then a reflective call to
 * ActivityThread.currentProcessName, then a scan of the ActivityManager's running processes for
 * this pid, and stops at the first non-empty result. Each fallback returns an empty string on
 * failure, so an empty cache makes the next call try all three again.
 */
package app.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public abstract class ProcessName {

    /**
     * An empty or null value makes getProcessName resolve again, since TextUtils.isEmpty treats
     * both as empty.
     */
    public static String processName = "";

    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        // Each step assigns the cache before testing it, so the field holds the latest attempted
        // value even when that value is empty.
        if (!TextUtils.isEmpty((processName = getApplicationProcessName()))) {
            return processName;
        }
        if (!TextUtils.isEmpty((processName = getProcessNameViaReflection()))) {
            return processName;
        }
        // The last fallback is cached whatever it returns, including an empty string.
        return processName = getProcessNameFromActivityManager(context);
    }

    public static String getProcessNameFromActivityManager(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Both getSystemService and getRunningAppProcesses may return null, so each is checked
        // before the scan.
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processList = activityManager
                    .getRunningAppProcesses();
            if (processList != null) {
                for (ActivityManager.RunningAppProcessInfo process : processList) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }

        return "";
    }

    /**
     * The static method is invoked with a null receiver after setAccessible. Any Throwable, such
     * as a missing class or method, is printed and gives an empty string.
     */
    public static String getProcessNameViaReflection() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName");
            currentProcessName.setAccessible(true);
            Object value = currentProcessName.invoke(null);
            // A non-String result, including null, falls through to the empty-string return.
            if (value instanceof String) {
                return (String) value;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getApplicationProcessName() {
        return Application.getProcessName();
    }
}
