/*
 * Numeric layout resource ids for the viewer dialog, its photo, music, video and subsampling item
 * layouts, and two cover layouts.
 */
package imageviewer;

public abstract class LayoutRes2 {
    public static int item_imageviewer_photo = 2131558761;

    public static int fragment_image_viewer_dialog = 2131558703;
    public static int item_imageviewer_music = 2131558760;
    public static int item_imageviewer_video = 2131558763;
    public static int item_imageviewer_subsampling = 2131558762;
    public static int common_recall_cover = 2131558531;
    public static int common_ae_tips_cover = 2131558530;
    }
