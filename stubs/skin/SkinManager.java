// Stand-in for Android-skin-support's SkinCompatManager (the library is not served on Maven Central).
package skin;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import inflater.ViewFactory;

/**
 * Keeps the name of the loaded skin. A skin whose name holds "dark" is the app's own night
 * resources (values-night and the like), which ResourceColors then reads instead of the defaults.
 */
public class SkinManager {

    public interface SkinLoadCallback {
        void onStart();

        void onSuccess();

        void onFailed(String error);
    }

    private static final SkinManager INSTANCE = new SkinManager();

    private String currentSkin = "";
    private final List<ViewFactory> inflaters = new ArrayList<>();
    private boolean skinStatusBarColorEnable = true;
    private boolean skinWindowBackgroundEnable = true;
    private Application application;

    public static SkinManager getManager() {
        return INSTANCE;
    }

    /** Set up for the whole app; activities pick the skin up as they are made. */
    public static SkinManager withoutActivity(Application application) {
        INSTANCE.application = application;
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    /** Factories asked in turn for the skinnable view of a layout tag. */
    public SkinManager addInflater(ViewFactory inflater) {
        inflaters.add(inflater);
        return this;
    }

    public List<ViewFactory> getInflaters() {
        return Collections.unmodifiableList(inflaters);
    }

    public SkinManager setSkinStatusBarColorEnable(boolean enable) {
        skinStatusBarColorEnable = enable;
        return this;
    }

    public boolean isSkinStatusBarColorEnable() {
        return skinStatusBarColorEnable;
    }

    public SkinManager setSkinWindowBackgroundEnable(boolean enable) {
        skinWindowBackgroundEnable = enable;
        return this;
    }

    public boolean isSkinWindowBackgroundEnable() {
        return skinWindowBackgroundEnable;
    }

    /** Loads the skin in use again: the default one until a named skin is loaded. */
    public void loadSkin() {
        if (currentSkin.isEmpty()) {
            restoreDefault(null);
        } else {
            loadSkin(currentSkin, null, 0);
        }
    }

    /** Empty while the default skin is in use. */
    public String getCurrentSkin() {
        return currentSkin;
    }

    public void loadSkin(String skinName, SkinLoadCallback callback, int strategy) {
        if (callback != null) callback.onStart();
        if (skinName == null || skinName.isEmpty()) {
            if (callback != null) callback.onFailed("no skin name");
            return;
        }
        currentSkin = skinName;
        ResourceColors.getInstance().setNight(skinName.contains("dark"));
        if (callback != null) callback.onSuccess();
    }

    public void restoreDefault(SkinLoadCallback callback) {
        if (callback != null) callback.onStart();
        currentSkin = "";
        ResourceColors.getInstance().setNight(false);
        if (callback != null) callback.onSuccess();
    }
}
