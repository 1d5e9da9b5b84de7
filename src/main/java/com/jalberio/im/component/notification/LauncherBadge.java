/*
 * Sets the app icon's badge count by calling a launcher settings content provider with the
 * "change_badge" method. The bundle carries the package name, the class name of the package's
 * launch activity and the count, with negatives clamped to zero. If the package has no launch
 * intent, or that intent has no component, it returns without calling the provider.
 */
package com.jalberio.im.component.notification;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalberio.im.component.application.WmApp;

/**
 * 桌面角标 华为
 */
public final class LauncherBadge {

    /**
     * Shared instance; the class holds no state.
     */
    public static final LauncherBadge INSTANCE = new LauncherBadge();

    public void updateBadge(int num) {
        int badgeNumber = Math.max(num, 0);
        Bundle bundle = new Bundle();
        bundle.putString("package", WmApp.Companion.getAppContext().getPackageName());
        Intent launcherIntent = WmApp.Companion.getAppContext().getPackageManager().getLaunchIntentForPackage(WmApp.Companion.getAppContext().getPackageName());
        String className;
        if (launcherIntent != null) {
            ComponentName componentName = launcherIntent.getComponent();
            className = componentName != null ? componentName.getClassName() : null;
        } else {
            className = null;
        }
        if (className == null) {
            return;
        }
        bundle.putString("class", className);// 需要桌面显示的activity
        bundle.putInt("badgenumber", badgeNumber);
        WmApp.Companion.getAppContext().getContentResolver()
                .call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
    }
}
