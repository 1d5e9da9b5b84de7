/*
 * Fixed numeric drawable resource ids for the image viewer, kept in non-final static fields.
 */
package imageviewer;

public abstract class DrawableRes2 {
    public static int shape_image_viewer_download_btn = 2131232176;
    public static int library_ic_common_play_white = 2131231820;
    public static int library_ic_music_icon_new = 2131231821;
}
