// Stand-in for Android-skin-support's SkinCompatManager (the library is not served on Maven Central).
package skin;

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

    public static SkinManager getManager() {
        return INSTANCE;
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
