/*
 * Sets a badge count on a notification by reflection: it reads the notification's
 * "extraNotification" field and invokes that object's setMessageCount(int) with the count clamped
 * to zero or more. A null notification is ignored, and any reflection failure, such as a missing
 * field, is caught and printed.
 */
package com.jalberio.im.component.notification;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 桌面角标 小米
 */
public final class MiuiBadge {

    public static final MiuiBadge INSTANCE = new MiuiBadge();

    public void updateCount(int num, Notification notification) {
        if (notification == null) {
            return;
        }
        try {
            int badgeCount = Math.max(num, 0);
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
