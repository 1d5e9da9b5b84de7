/*
 * Holds layout resource IDs as public static, non-final int fields, one per named layout.
 */
package app.video.res;

public abstract class LayoutRes2 {
    public static int video_brightness = 2131558989;
    public static int video_layout_ad = 2131558992;
    public static int video_layout_custom = 2131558993;
    public static int video_layout_normal = 2131558994;
    public static int video_layout_sample_ad = 2131558995;
    public static int video_layout_standard = 2131558996;
    public static int video_progress_dialog = 2131558998;
    public static int video_volume_dialog = 2131559002;
}
