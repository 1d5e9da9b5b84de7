// Stand-in for a status-bar helper library (relabelled as statusbar.StatusBarUtils, not served on Maven Central).
package statusbar;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Status-bar colour and icon shade. "Light" status bar means dark icons, for a light bar colour.
 */
public final class StatusBarUtils {
    private StatusBarUtils() {}

    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        if (activity == null) return;
        setStatusBarColor(activity.getWindow(), color, lightStatusBar);
    }

    public static void setStatusBarColor(Window window, int color, boolean lightStatusBar) {
        if (window == null) return;
        window.setStatusBarColor(color);
        setLightStatusBar(window, lightStatusBar);
    }

    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (window == null) return;
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(lightStatusBar);
    }
}
