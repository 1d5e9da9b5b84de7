// Stand-in for Android-skin-support's SkinCompatResources (the library is not served on Maven Central).
package skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * Colours, colour lists and drawables of the current skin: the app's default resources, or its
 * night resources while a dark skin is loaded (see SkinManager).
 */
public class ResourceColors {

    private static final ResourceColors INSTANCE = new ResourceColors();

    private boolean night;
    private Context appContext;

    public static ResourceColors getInstance() {
        return INSTANCE;
    }

    /** True while a skin other than the default one is loaded. */
    public boolean isLoaded() {
        return night;
    }

    void setNight(boolean night) {
        this.night = night;
    }

    /** The colour of a colour resource in the current skin, read with the application context. */
    public int resolveColor(int resId) {
        return getColor(appContext(), resId);
    }

    public static int getColor(Context context, int resId) {
        Resources res = INSTANCE.skinResources(context);
        if (res == null) return ContextCompat.getColor(context, resId);
        return ResourcesCompat.getColor(res, resId, null);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        Resources res = INSTANCE.skinResources(context);
        if (res == null) return ContextCompat.getColorStateList(context, resId);
        return ResourcesCompat.getColorStateList(res, resId, null);
    }

    public static Drawable getDrawable(Context context, int resId) {
        Resources res = INSTANCE.skinResources(context);
        if (res == null) return ContextCompat.getDrawable(context, resId);
        return ResourcesCompat.getDrawable(res, resId, null);
    }

    /** Null means the context's own resources (default skin). */
    private Resources skinResources(Context context) {
        if (appContext == null && context != null) appContext = context.getApplicationContext();
        if (!night || context == null) return null;
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        return context.createConfigurationContext(config).getResources();
    }

    static Context appContext() {
        if (INSTANCE.appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                INSTANCE.appContext = (Context) app;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application context yet", e);
            }
        }
        return INSTANCE.appContext;
    }
}
