/*
 * Holds drawable resource IDs as public static int fields, one per named image, for code that
 * looks drawables up by this class's field names. None of the fields are final, so an assignment
 * anywhere changes what every later reader gets. Nothing checks that a value names a real
 * drawable.
 */
package app.video.res;

/**
 * The class is abstract and has only static members, so it is used through its fields and cannot
 * be instantiated directly.
 */
public abstract class DrawableRes2 {
    public static int empty_drawable = 2131230980;
    public static int lock = 2131231822;
    public static int unlock = 2131232254;
    public static int video_back = 2131232255;
    public static int video_backward_icon = 2131232256;
    public static int video_brightness_6_white_36dp = 2131232258;
    public static int video_click_error_selector = 2131232259;
    public static int video_click_pause_selector = 2131232260;
    public static int video_click_play_selector = 2131232261;
    public static int video_dialog_progress = 2131232262;
    public static int video_dialog_progress_bg = 2131232263;
    public static int video_enlarge = 2131232264;
    public static int video_error_normal = 2131232265;
    public static int video_error_pressed = 2131232266;
    public static int video_forward_icon = 2131232267;
    public static int video_jump_btn_bg = 2131232268;
    public static int video_loading = 2131232269;
    public static int video_loading_bg = 2131232270;
    public static int video_pause_normal = 2131232271;
    public static int video_pause_pressed = 2131232272;
    public static int video_play_normal = 2131232273;
    public static int video_play_pressed = 2131232274;
    public static int video_progress = 2131232275;
    public static int video_seek_progress = 2131232276;
    public static int video_seek_thumb = 2131232278;
    public static int video_seek_thumb_normal = 2131232279;
    public static int video_seek_thumb_pressed = 2131232280;
    public static int video_shrink = 2131232283;
    public static int video_small_close = 2131232284;
    public static int video_title_bg = 2131232285;
    public static int video_volume_icon = 2131232286;
    public static int video_volume_progress_bg = 2131232287;
}
