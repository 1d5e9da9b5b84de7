/*
 * Stores styleable attribute data in pairs. Each int[] lists the attribute ids of one styleable,
 * and each Name_attr int gives the position of that attribute within its array. When such an array
 * is passed to obtainStyledAttributes, the returned TypedArray is read with these positions, so an
 * index must match the slot of its attribute. Every field is a non-final static, so none can be
 * used in a switch.
 */
package banner;

/**
 * 存储{@link androidx.annotation.StyleableRes}
 */
public abstract class StyleableResources {

    /**
     * These index fields are declared out of numeric order. Together they run from
     * android_orientation at 0 to stackFromEnd at 11, covering all 12 slots of the array below.
     */
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
    public static int RecyclerView_android_descendantFocusability = 2;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_android_orientation = 0;

    /**
     * Entries ascend in value and the index fields count into this order. Inserting or removing an
     * id shifts every later slot, and each of those index fields must then be renumbered.
     */
    public static int[] RecyclerView = new int[]{
            16842948, 16842987,
            16842993, 2130969444,
            2130969445, 2130969446,
            2130969447, 2130969448,
            2130969660, 2130970200,
            2130970306, 2130970383
    };
    /**
     * The array has a single slot, so ViewPager2_android_orientation can only be 0.
     */
    public static int[] ViewPager2 = new int[]{0x010100c4};
    public static int ViewPager2_android_orientation = 0;

    public static int[] FontFamily = new int[]{
            2130969494,
            2130969495,
            2130969496,
            2130969497,
            2130969498,
            2130969499,
            2130969500,
            2130969501
    };

    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFallbackQuery = 2;
    public static int FontFamily_fontProviderFetchStrategy = 3;
    public static int FontFamily_fontProviderFetchTimeout = 4;
    public static int FontFamily_fontProviderPackage = 5;
    public static int FontFamily_fontProviderQuery = 6;
    public static int FontFamily_fontProviderSystemFontFamily = 7;



    public static int[] GradientColor = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    /**
     * For example, GradientColor_android_centerColor is 7, which selects the eighth entry,
     * 16843275, of GradientColor. startColor at 0 selects 16843165.
     */
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_centerColor = 7;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_startColor = 0;
    public static int GradientColor_android_tileMode = 6;
    public static int GradientColor_android_type = 2;
    public static int GradientColor_android_gradientRadius = 5;


    public static int[] FontFamilyFont = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969492,
            2130969502,
            2130969503,
            2130969504,
            2130970647
    };

    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    /**
     * Two fontWeight attributes exist in separate slots: android_fontWeight reads slot 1 and the
     * plain fontWeight reads slot 8, and each is read on its own.
     */
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;



    public static int[] BannerViewPager = {
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969013,
            2130969014,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969019,
            2130969020,
            2130969021
    };


    /**
     * The fifteen bvp_ indices run from 0 to 14, in the same order as the array entries 2130969007
     * to 2130969021.
     */
    public static int BannerViewPager_bvp_auto_play = 0;
    public static int BannerViewPager_bvp_can_loop = 1;
    public static int BannerViewPager_bvp_indicator_checked_color = 2;
    public static int BannerViewPager_bvp_indicator_gravity = 3;
    public static int BannerViewPager_bvp_indicator_normal_color = 4;
    public static int BannerViewPager_bvp_indicator_radius = 5;
    public static int BannerViewPager_bvp_indicator_slide_mode = 6;
    public static int BannerViewPager_bvp_indicator_style = 7;
    public static int BannerViewPager_bvp_indicator_visibility = 8;
    public static int BannerViewPager_bvp_interval = 9;
    public static int BannerViewPager_bvp_page_margin = 10;
    public static int BannerViewPager_bvp_page_style = 11;
    public static int BannerViewPager_bvp_reveal_width = 12;
    public static int BannerViewPager_bvp_round_corner = 13;
    public static int BannerViewPager_bvp_scroll_duration = 14;


    public static int[] IndicatorView = new int[]{
            2130970683,
            2130970684,
            2130970685,
            2130970686,
            2130970687,
            2130970688,
            2130970689
    };

    public static int IndicatorView_vpi_orientation = 0;
    public static int IndicatorView_vpi_rtl = 1;
    public static int IndicatorView_vpi_slide_mode = 2;
    public static int IndicatorView_vpi_slider_checked_color = 3;
    public static int IndicatorView_vpi_slider_normal_color = 4;
    public static int IndicatorView_vpi_slider_radius = 5;
    public static int IndicatorView_vpi_style = 6;


    public static int[] ColorStateListItem = {
            16843173,
            16843551,
            16844359,
            2130968627,
            2130969641
    };


    /**
     * As with fontWeight, alpha appears twice: android_alpha at 1 selects 16843551 and alpha at 3
     * selects 2130968627.
     */
    public static int ColorStateListItem_android_alpha = 1;

    public static int ColorStateListItem_android_color = 0;

    public static int ColorStateListItem_android_lStar = 2;

    public static int  ColorStateListItem_lStar = 4;

    public static int ColorStateListItem_alpha = 3;


    /**
     * The index is a literal, so declaring it before the GradientColorItem array does not change
     * its value. offset at 1 selects 16844052.
     */
    public static int GradientColorItem_android_offset = 1;
    public static int[] GradientColorItem = new int[]{
            16843173,
            16844052
    };
    public static int GradientColorItem_android_color = 0;
}
