package androidx.asynclayoutinflater;

public final class R {
  private R() {
  }

  public static final class attr {
    public static int alpha = 2130968627;

    public static int font = 2130969492;

    public static int fontProviderAuthority = 2130969494;

    public static int fontProviderCerts = 2130969495;

    public static int fontProviderFetchStrategy = 2130969497;

    public static int fontProviderFetchTimeout = 2130969498;

    public static int fontProviderPackage = 2130969499;

    public static int fontProviderQuery = 2130969500;

    public static int fontStyle = 2130969502;

    public static int fontVariationSettings = 2130969503;

    public static int fontWeight = 2130969504;

    public static int ttcIndex = 2130970647;

    private attr() {
    }
  }

  public static final class color {
    public static int notification_action_color_filter = 2131100811;

    public static int notification_icon_bg_color = 2131100812;

    public static int ripple_material_light = 2131100932;

    public static int secondary_text_default_material_light = 2131100942;

    private color() {
    }
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131165308;

    public static int compat_button_inset_vertical_material = 2131165309;

    public static int compat_button_padding_horizontal_material = 2131165310;

    public static int compat_button_padding_vertical_material = 2131165311;

    public static int compat_control_corner_material = 2131165312;

    public static int compat_notification_large_icon_max_height = 2131165313;

    public static int compat_notification_large_icon_max_width = 2131165314;

    public static int notification_action_icon_size = 2131166332;

    public static int notification_action_text_size = 2131166333;

    public static int notification_big_circle_margin = 2131166334;

    public static int notification_content_margin_start = 2131166335;

    public static int notification_large_icon_height = 2131166336;

    public static int notification_large_icon_width = 2131166337;

    public static int notification_main_column_padding_top = 2131166338;

    public static int notification_media_narrow_margin = 2131166339;

    public static int notification_right_icon_size = 2131166340;

    public static int notification_right_side_padding_top = 2131166341;

    public static int notification_small_icon_background_padding = 2131166342;

    public static int notification_small_icon_size_as_large = 2131166343;

    public static int notification_subtext_size = 2131166344;

    public static int notification_top_pad = 2131166345;

    public static int notification_top_pad_large_text = 2131166346;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int notification_action_background = 2131232009;

    public static int notification_bg = 2131232010;

    public static int notification_bg_low = 2131232011;

    public static int notification_bg_low_normal = 2131232012;

    public static int notification_bg_low_pressed = 2131232013;

    public static int notification_bg_normal = 2131232014;

    public static int notification_bg_normal_pressed = 2131232015;

    public static int notification_icon_background = 2131232016;

    public static int notification_template_icon_bg = 2131232018;

    public static int notification_template_icon_low_bg = 2131232019;

    public static int notification_tile_bg = 2131232020;

    public static int notify_panel_notification_icon_bg = 2131232021;

    private drawable() {
    }
  }

  public static final class id {
    public static int action_container = 2131361858;

    public static int action_divider = 2131361860;

    public static int action_image = 2131361863;

    public static int action_text = 2131361870;

    public static int actions = 2131361871;

    public static int async = 2131361950;

    public static int blocking = 2131362010;

    public static int chronometer = 2131362132;

    public static int forever = 2131362472;

    public static int icon = 2131362536;

    public static int icon_group = 2131362538;

    public static int info = 2131362570;

    public static int italic = 2131362581;

    public static int line1 = 2131362830;

    public static int line3 = 2131362831;

    public static int normal = 2131363100;

    public static int notification_background = 2131363103;

    public static int notification_main_column = 2131363104;

    public static int notification_main_column_container = 2131363105;

    public static int right_icon = 2131363308;

    public static int right_side = 2131363309;

    public static int tag_transition_group = 2131363526;

    public static int tag_unhandled_key_event_manager = 2131363527;

    public static int tag_unhandled_key_listeners = 2131363528;

    public static int text = 2131363552;

    public static int text2 = 2131363553;

    public static int time = 2131363582;

    public static int title = 2131363597;

    private id() {
    }
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131427406;

    private integer() {
    }
  }

  public static final class layout {
    public static int notification_action = 2131558920;

    public static int notification_action_tombstone = 2131558921;

    public static int notification_template_custom_big = 2131558928;

    public static int notification_template_icon_group = 2131558929;

    public static int notification_template_part_chronometer = 2131558933;

    public static int notification_template_part_time = 2131558934;

    private layout() {
    }
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 2131953562;

    private string() {
    }
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2132017685;

    public static int TextAppearance_Compat_Notification_Info = 2132017686;

    public static int TextAppearance_Compat_Notification_Line2 = 2132017688;

    public static int TextAppearance_Compat_Notification_Time = 2132017691;

    public static int TextAppearance_Compat_Notification_Title = 2132017693;

    public static int Widget_Compat_NotificationActionContainer = 2132018075;

    public static int Widget_Compat_NotificationActionText = 2132018076;

    private style() {
    }
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha = 3;

    public static int ColorStateListItem_android_alpha = 1;

    public static int ColorStateListItem_android_color = 0;

    public static int ColorStateListItem_android_lStar = 2;

    public static int ColorStateListItem_lStar = 4;

    public static int FontFamilyFont_android_font = 0;

    public static int FontFamilyFont_android_fontStyle = 2;

    public static int FontFamilyFont_android_fontVariationSettings = 4;

    public static int FontFamilyFont_android_fontWeight = 1;

    public static int FontFamilyFont_android_ttcIndex = 3;

    public static int FontFamilyFont_font = 5;

    public static int FontFamilyFont_fontStyle = 6;

    public static int FontFamilyFont_fontVariationSettings = 7;

    public static int FontFamilyFont_fontWeight = 8;

    public static int FontFamilyFont_ttcIndex = 9;

    public static int FontFamily_fontProviderAuthority = 0;

    public static int FontFamily_fontProviderCerts = 1;

    public static int FontFamily_fontProviderFallbackQuery = 2;

    public static int FontFamily_fontProviderFetchStrategy = 3;

    public static int FontFamily_fontProviderFetchTimeout = 4;

    public static int FontFamily_fontProviderPackage = 5;

    public static int FontFamily_fontProviderQuery = 6;

    public static int FontFamily_fontProviderSystemFontFamily = 7;

    public static int GradientColor_android_centerColor = 7;

    public static int GradientColor_android_centerX = 3;

    public static int GradientColor_android_centerY = 4;

    public static int GradientColor_android_endColor = 1;

    public static int GradientColor_android_endX = 10;

    public static int GradientColor_android_endY = 11;

    public static int GradientColor_android_gradientRadius = 5;

    public static int GradientColor_android_startColor = 0;

    public static int GradientColor_android_startX = 8;

    public static int GradientColor_android_startY = 9;

    public static int GradientColor_android_tileMode = 6;

    public static int GradientColor_android_type = 2;

    public static int GradientColorItem_android_color = 0;

    public static int GradientColorItem_android_offset = 1;

    public static int[] ColorStateListItem = {
        16843173, 16843551, 16844359, 2130968627, 2130969641
        };

    public static int[] FontFamily = {
        2130969494,
        2130969495,
        2130969496,
        2130969497,
        2130969498,
        2130969499,
        2130969500,
        2130969501
        };

    public static int[] FontFamilyFont = {
        16844082, 16844083, 16844095,
        16844143, 16844144, 2130969492, 2130969502,
        2130969503, 2130969504, 2130970647
        };

    public static int[] GradientColor = {
        16843165, 16843166, 16843169,
        16843170, 16843171, 16843172,
        16843265, 16843275, 16844048,
        16844049, 16844050, 16844051
        };

    public static int[] GradientColorItem = {
        16843173, 16844052
        };
  }
}
