// Stand-in for Android-skin-support's SkinCompatHelper/SkinCompatThemeUtils id checks (the library is not served on Maven Central).
package skin;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Tells which resource ids a skin can replace: the app's own ids, never the framework's.
 */
public final class SkinAttrResolver {
    private SkinAttrResolver() {}

    /** The id itself for an app resource; 0 for none or a framework (0x01) resource. */
    public static int resolveResourceId(int resId) {
        if (resId == 0 || (resId >>> 24) == 0x01) return 0;
        return resId;
    }

    /**
     * A theme attribute resolves to the resource it points at in the application theme; any other
     * id goes through resolveResourceId. 0 when nothing usable is found.
     */
    public static int resolveAttr(int id) {
        int checked = resolveResourceId(id);
        if (checked == 0) return 0;
        Resources res = ResourceColors.appContext().getResources();
        try {
            if (!"attr".equals(res.getResourceTypeName(checked))) return checked;
        } catch (Resources.NotFoundException e) {
            return 0;
        }
        TypedValue value = new TypedValue();
        if (!ResourceColors.appContext().getTheme().resolveAttribute(checked, value, true)) return 0;
        return resolveResourceId(value.resourceId);
    }
}
