/*
 * Maps style and theme names to int ids through mutable public static fields of an abstract class
 * that has no methods. The fields are ordered roughly by name rather than by value, and although
 * no two share a number, the spacing between values is uneven.
 */
package app.res2;

/**
 * Style resource ids.
 */
public abstract class StyleRes2 {
    public static int AppBottomSheetDialogTheme = 2132017164;
    public static int AppModalStyle = 2132017165;
    public static int AppTheme_Toolbar = 2132017166;
    public static int BeepayTabLayoutTextStyle = 2132017445;
    public static int BottomDialogAnimation = 2132017446;
    public static int BottomSheetStyleWrapper = 2132017447;
    public static int CaptureTheme = 2132017449;
    public static int DialogStyle = 2132017460;
    public static int DialogTheme = 2132017461;
    /**
     * Dialog_FullScreen holds 2132017459, which is below both DialogStyle at 2132017460 and
     * DialogTheme at 2132017461 just above it, so values in this class do not rise strictly from
     * top to bottom.
     */
    public static int Dialog_FullScreen = 2132017459;
    public static int EditProfilePickerText = 2132017467;
    public static int FullScreenCriticalUpdate = 2132017503;
    public static int FullScreenTransparentDialog = 2132017504;
    public static int PopFadeAnimation = 2132017547;
    public static int PopupTransitionAnimation = 2132017548;
    public static int RegisterEditTextStyle = 2132017549;
    public static int ShareDialogFragmentTheme = 2132017629;
    public static int Theme_AppCompat_Full = 2132017785;
    public static int Theme_AppCompat_Translucent = 2132017794;
    public static int Theme_AlritixAndroid = 2132017795;
    public static int TranslateBottomSheetDialog = 2132018000;
    public static int UniverseTabLayoutTextStyle = 2132018001;
    /**
     * The JalbeRio_Theme_ fields run unbroken from 2132018388 through 2132018394, after the names
     * above, which end at 2132018001.
     */
    public static int JalbeRio_Theme_Base = 2132018388;
    public static int JalbeRio_Theme_Base_Dark = 2132018389;
    public static int JalbeRio_Theme_Boot = 2132018390;
    public static int JalbeRio_Theme_Boot_Dark = 2132018391;
    public static int JalbeRio_Theme_Camera = 2132018392;
    public static int JalbeRio_Theme_Launcher = 2132018393;
    public static int JalbeRio_Theme_Trans = 2132018394;
    public static int bottom_for_left = 2132018395;
    public static int bottom_for_right = 2132018396;
    /**
     * 2132018397 is skipped before picture_default_style, and PictureThemeWindowStyle, the last
     * field, holds the largest value, 2132018421.
     */
    public static int picture_default_style = 2132018398;
    public static int top_for_left = 2132018399;
    public static int top_for_right = 2132018400;
    public static int video_horizontal_progressBar = 2132018415;
    public static int video_popup_trans_anim = 2132018417;
    public static int video_style_dialog_quality = 2132018419;
    public static int PictureThemeWindowStyle = 2132018421;
}
