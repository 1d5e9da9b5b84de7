/*
 * Decides when to ask for the password again, from a stored last-verification timestamp and an
 * interval kept through CommonExtKt. showVerifyDialog shows the dialog once the interval has
 * passed, updateVerifyDuration lengthens the interval after a successful check, and
 * resetAutoLoginTime restarts both at the given time with a one-day interval.
 */
package com.jalberio.im.component.utils;

import logging.Logger;

import com.jalberio.im.component.commonui.dialog.DialogVerifyPassword;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;
import com.jalberio.im.component.utils.extension.ExtensionRunner;
import com.jalberio.im.core.BaseActivity;

public final class PasswordVerifyHelper {
    public static final PasswordVerifyHelper INSTANCE;

    public final void showVerifyDialog(BaseActivity activity) {
        // Returns at once while a verify dialog is already showing, so no second dialog is
        // stacked.
        if (DialogVerifyPassword.Companion.getDialogShow()) return;
        long latestAutoLoginTime = CommonExtKt.getPasswordVerifyTimestamp();
        long duration = CommonExtKt.getPasswordVerifyDuration();
        long nextTime = latestAutoLoginTime + duration;
        long now = ExtensionRunner.getCurrentTimestamp();
        // Durations are logged in whole hours, milliseconds divided by 3600000.
        String info = "password verify start\npassword verify ready to show, old duration " + duration / 3600000L + " hrs"
                + "\npassword verify ready to show, old latest timestamp[" + latestAutoLoginTime + "] -> " + DateFormatter.format(latestAutoLoginTime, DateFormatter.Template.STRING_WHOLE)
                + "\npassword verify ready to show, current timestamp[" + now + "] -> " + DateFormatter.format(now, DateFormatter.Template.STRING_WHOLE)
                + "\npassword verify end\n";
        Logger.d(info);
        // Strictly after: with timestamp T and a two-day interval, the dialog appears only from T
        // plus two days plus 1 ms.
        if (now > nextTime) {
            Logger.d("password verify show dialog");
            ComponentExtKt.showDialogSafelyOf(new DialogVerifyPassword(), activity.getFm());
        } else {
            Logger.d("password verify already showed recently. next expected time[" + DateFormatter.format(nextTime, DateFormatter.Template.STRING_WHOLE) + "]");
        }
    }

    // 更新间隔时间
    public final void updateVerifyDuration(boolean success) {
        long newInterval;
        long currentDuration = CommonExtKt.getPasswordVerifyDuration();
        // Intervals step 1 day, 2, 4, 7, 14, then 30 days; any other value, 30 days included, goes
        // back to 1 day.
        if (currentDuration == 86400000L) {
            newInterval = 172800000L;
        } else if (currentDuration == 172800000L) {
            newInterval = 345600000L;
        } else if (currentDuration == 345600000L) {
            newInterval = 604800000L;
        } else if (currentDuration == 604800000L) {
            newInterval = 1209600000L;
        } else if (currentDuration == 1209600000L) {
            newInterval = 2592000000L;
        } else {
            newInterval = 86400000L;
        }

        Logger.d("password verify update, old duration " + currentDuration / 3600000L + " hrs");

        // The new interval is saved only on success; a failure keeps the current one, and the
        // timestamp is not touched here.
        if (success) {
            CommonExtKt.setPasswordVerifyDuration(newInterval);
            Logger.d("password verify success duration update to " + newInterval / 3600000L + " hrs");
        } else {
            Logger.d("password verify update failed duration update to " + currentDuration / 3600000L + " hrs");
        }
    }

    // 设置当前时间为 最新验证时间
    public final void resetAutoLoginTime(long currentTimestamp) {
        Logger.d("password verify reset latestAutoLoginTime " + currentTimestamp + " -> [" + DateFormatter.format(currentTimestamp, DateFormatter.Template.STRING_WHOLE) + "], reset duration MILLS_1_DAY");
        CommonExtKt.setPasswordVerifyTimestamp(currentTimestamp);
        // 86400000 ms is one day, the start of the interval ladder.
        CommonExtKt.setPasswordVerifyDuration(86400000L);
    }

    static {
        INSTANCE = new PasswordVerifyHelper();
    }
}
