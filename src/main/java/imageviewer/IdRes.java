/*
 * Numeric view ids for the image viewer's layouts, held as plain static ints.
 */
package imageviewer;

/**
 * Abstract only so it cannot be instantiated; it has no members besides the id fields.
 */
public abstract class IdRes {
    /**
     * These fields are not final, so they are not constant expressions. They cannot serve as
     * switch case labels or annotation values, and any code may reassign them at run time.
     */
    public static int tip_container = 2131363588;
    public static int view_overlay = 2131364328;
    public static int ae_tips_icon = 2131361907;
    public static int ae_tips_text = 2131361908;
    public static int view_recall_cover = 2131364353;
    public static int view_ae_tips_cover = 2131364187;
    public static int viewer_start_view_location_0 = 2131364436;
    public static int viewer_start_view_location_1 = 2131364437;
    public static int viewer = 2131364429;
    public static int photoView = 2131363177;
    public static int musicName = 2131363056;
    public static int playIcon = 2131363202;
    public static int subsamplingView = 2131363489;
    public static int tv_toast = 2131364006;
    public static int musicBg = 2131363052;
    public static int musicCover = 2131363054;
    public static int musicContainer = 2131363053;
    public static int musicImageContainer = 2131363055;
    /**
     * The six viewer_adapter_item_ ids take consecutive values, in alphabetical order of their
     * names.
     */
    public static int viewer_adapter_item_photo_margin_top = 2131364434;
    public static int viewer_adapter_item_photo_height = 2131364433;
    public static int viewer_adapter_item_photo_width = 2131364435;
    public static int viewer_adapter_item_data = 2131364430;
    public static int viewer_adapter_item_holder = 2131364431;
    public static int viewer_adapter_item_key = 2131364432;
    public static int videoView = 2131364079;
    public static int background = 2131361970;
    public static int imageView = 2131362551;
}
