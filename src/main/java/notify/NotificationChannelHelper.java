/*
 * Registers a notification channel described by a NotificationChannelSpec, once per channel id. It
 * gets the NotificationManager from AppServices and returns false when none is available. It
 * returns true when a channel with that id already exists, leaving that channel unchanged.
 * Otherwise it builds the channel from the spec, registers it and returns true.
 */
package notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;

import java.util.Collection;

import app.AppServices;
import channel.NotificationChannelSpec;

import kotlin.collections.CollectionsKt;

public final class NotificationChannelHelper {
    public static final NotificationChannelHelper instance = new NotificationChannelHelper();

    public final boolean createChannel(NotificationChannelSpec notificationChannelSpec) {
        NotificationManager manager = AppServices.instance.getNotificationManager();
        if (manager == null) {
            return false;
        }
        if (manager.getNotificationChannel(notificationChannelSpec.getId()) != null) {
            return true;
        }
        // The spec's importance is raised by 3 before use, so a spec value of 1 is passed as 4.
        NotificationChannel channel = new NotificationChannel(notificationChannelSpec.getId(), notificationChannelSpec.getName(), notificationChannelSpec.getImportance() + 3);
        channel.setDescription(notificationChannelSpec.getDescription());
        channel.setLockscreenVisibility(notificationChannelSpec.getLockscreenVisibility());
        Integer color = notificationChannelSpec.getLightColor();
        int i = color.intValue();
        // A light color of 0 leaves lights disabled. In the same way, an empty vibration list
        // below leaves vibration off.
        if (i == 0) {
            color = null;
        }
        if (color != null) {
            channel.enableLights(true);
            channel.setLightColor(notificationChannelSpec.getLightColor());
        }
        Collection vibrationPattern = notificationChannelSpec.getVibrationPattern();
        if (vibrationPattern.isEmpty()) {
            vibrationPattern = null;
        }
        if (vibrationPattern != null) {
            channel.enableVibration(true);
            channel.setVibrationPattern(CollectionsKt.toLongArray(vibrationPattern));
        }
        channel.setSound(notificationChannelSpec.getSound(), new AudioAttributes.Builder().build());
        channel.setShowBadge(notificationChannelSpec.isShowBadge());
        manager.createNotificationChannel(channel);
        return true;
    }
}
