/*
 * Holds view IDs as public static int fields, one per named view, for code that finds views by
 * these names. The fields are not final, so reassigning one affects every later lookup. No check
 * ties a value to a view in any layout.
 */
package app.video.res;

/**
 * The class is abstract and has only static fields, so it cannot be instantiated directly.
 */
public abstract class IdRes {
    public static int ad_full_id = 2131361877;
    public static int ad_small_id = 2131361883;
    public static int ad_time = 2131361884;
    public static int app_video_brightness = 2131361943;
    public static int app_video_brightness_box = 2131361944;
    public static int app_video_brightness_icon = 2131361945;
    public static int back = 2131361967;
    public static int back_tiny = 2131361968;
    public static int bottom_progressbar = 2131362028;
    public static int content = 2131362172;
    public static int current = 2131362191;
    public static int duration_image_tip = 2131362306;
    public static int duration_progressbar = 2131362307;
    public static int full_id = 2131362476;
    public static int fullscreen = 2131362477;
    public static int jump_ad = 2131362792;
    public static int layout_bottom = 2131362813;
    public static int layout_top = 2131362816;
    public static int loading = 2131362874;
    public static int lock_screen = 2131362885;
    public static int preview_layout = 2131363242;
    public static int progress = 2131363247;
    public static int small_close = 2131363409;
    public static int small_id = 2131363410;
    public static int start = 2131363464;
    public static int surface_container = 2131363497;
    public static int thumb = 2131363578;
    public static int title = 2131363597;
    public static int total = 2131363644;
    public static int tv_current = 2131363779;
    public static int tv_duration = 2131363834;
    public static int volume_progressbar = 2131364449;
    public static int widget_container = 2131364479;
}
