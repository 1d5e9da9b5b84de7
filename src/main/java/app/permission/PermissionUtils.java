/*
 * Checks and requests the permission to draw over other apps. When RomChecker reports a custom
 * ROM, both checking and requesting go through RomPermission. Otherwise the check calls
 * Settings.canDrawOverlays and the request opens the platform overlay settings screen, both by
 * reflection. Failures are logged rather than thrown.
 */
package app.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;

import callback.PermissionListener;
import logging.Logger;
import rom.RomChecker;
import rom.RomPermission;

// 权限工具类，提供悬浮窗权限检查与请求方法
public final class PermissionUtils {

    public static final boolean hasOverlayPermission(Context context) {
        // Throws NullPointerException for a null context before any check runs.
        context.getClass();
        return PermissionUtils.INSTANCE.checkOverlayPermission(context);
    }

    // 通过反射读取 Settings.ACTION_MANAGE_OVERLAY_PERMISSION 并打开悬浮窗设置页
    public static final void startOverlaySettings(Fragment fragment) {
        fragment.getClass();
        try {
            // If the field lookup fails, the catch logs the exception and no settings screen
            // opens.
            Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(field.get(null).toString());
            // A fragment with no activity throws here, and the exception is only logged.
            intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
            // The result returns to the fragment's onActivityResult with request code 199.
            fragment.startActivityForResult(intent, 199);
        } catch (Exception e) {
            Logger.INSTANCE.log("PermissionUtils--->", String.valueOf(e));
        }
    }
    public static final void requestOverlayWithListener(Activity activity, PermissionListener listener) {
        activity.getClass();
        listener.getClass();
        // This route does not consult RomChecker here; OverlayPermissionRequester decides how to
        // ask and reports to the listener.
        OverlayPermissionRequester.INSTANCE.request(activity, listener);
    }
    public static final PermissionUtils INSTANCE = new PermissionUtils();

    public final void requestOverlay(Fragment fragment) {
        fragment.getClass();
        requestOverlayOrFallback(fragment);
    }
    public final void requestOverlayOrFallback(Fragment fragment) {
        if (RomChecker.INSTANCE.isCustomRom()) {
            RomPermission.request(fragment);
            return;
        }

        try {
            PermissionUtils.startOverlaySettings(fragment);
        } catch (Exception e) {
            Logger.INSTANCE.log("PermissionUtils--->", Log.getStackTraceString(e));
        }
    }

    public final boolean checkOverlayPermission(Context context) {
        boolean z;
        if (RomChecker.INSTANCE.isCustomRom()) {
            return this.hasOverlayPermissionApi23(context);
        }
        try {
            // If the reflective lookup or call throws, the catch logs it and the permission is
            // reported as granted.
            Object invoke = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class).invoke(null, context);
            z = ((Boolean) invoke).booleanValue();
        } catch (Exception e) {
            Log.e("PermissionUtils--->", Log.getStackTraceString(e));
            z = true;
        }
        return z;
    }

    public final boolean hasOverlayPermissionApi23(Context context) {
        return RomPermission.hasPermission(context);
    }

}
