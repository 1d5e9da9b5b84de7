/*
 * Holds style resource IDs as mutable static int fields.
 */
package app.video.res;

public abstract class StyleRes {
    public static int video_popup_toast_anim = 2132018416;
    public static int video_style_dialog_progress = 2132018418;
    public static int video_vertical_progressBar = 2132018420;
}
