/*
 * Holds a fixed table of named int values, one public static field per color entry, so other code
 * refers to an id by class and field name instead of by a bare number. Every value begins with
 * 0x7f06 in its upper sixteen bits, and the lower sixteen bits rise strictly in declaration order,
 * from 0x0000 to 0x055e, so no two fields share a value. There are no methods: the fields are set
 * when the class initialises, and nothing in the class reads or changes them afterwards. Because
 * none is final, each is a single shared mutable static that any caller may reassign, and every
 * later reader then sees the new value.
 */
package app.resource;

/**
 * @效 果: Color 颜色资源 以及其对应的R.id
 */

public abstract class ColorResources {
    /**
     * Without final the field is not a constant variable, so javac does not copy 0x7f060000 into
     * calling classes and each read fetches the field at run time; for the same reason it cannot
     * appear as a case label in a switch statement, which needs a compile-time constant.
     */
    public static   int abc_background_cache_hint_selector_material_dark		=	0x7f060000;
    public static   int abc_background_cache_hint_selector_material_light		=	0x7f060001;
    public static   int abc_btn_colored_borderless_text_material		=	0x7f060002;
    public static   int abc_btn_colored_text_material		=	0x7f060003;
    public static   int abc_color_highlight_material		=	0x7f060004;
    public static   int abc_decor_view_status_guard		=	0x7f060005;
    public static   int abc_decor_view_status_guard_light		=	0x7f060006;
    public static   int abc_hint_foreground_material_dark		=	0x7f060007;
    public static   int abc_hint_foreground_material_light		=	0x7f060008;
    public static   int abc_primary_text_disable_only_material_dark		=	0x7f060009;
    public static   int abc_primary_text_disable_only_material_light		=	0x7f06000a;
    public static   int abc_primary_text_material_dark		=	0x7f06000b;
    public static   int abc_primary_text_material_light		=	0x7f06000c;
    public static   int abc_search_url_text		=	0x7f06000d;
    public static   int abc_search_url_text_normal		=	0x7f06000e;
    public static   int abc_search_url_text_pressed		=	0x7f06000f;
    public static   int abc_search_url_text_selected		=	0x7f060010;
    public static   int abc_secondary_text_material_dark		=	0x7f060011;
    public static   int abc_secondary_text_material_light		=	0x7f060012;
    public static   int abc_tint_btn_checkable		=	0x7f060013;
    public static   int abc_tint_default		=	0x7f060014;
    public static   int abc_tint_edittext		=	0x7f060015;
    public static   int abc_tint_seek_thumb		=	0x7f060016;
    public static   int abc_tint_spinner		=	0x7f060017;
    public static   int abc_tint_switch_track		=	0x7f060018;
    /**
     * Values run without a break from 0x7f060000 to 0x7f060018, then jump to 0x7f06001c, leaving
     * 0x7f060019 to 0x7f06001b held by no field; adding one to an id can therefore land on a
     * number no field holds, so ids have to be found by name, not by stepping.
     */
    public static   int accent_material_dark		=	0x7f06001c;
    public static   int accent_material_light		=	0x7f06001d;
    public static   int androidx_core_ripple_material_light		=	0x7f060024;
    public static   int androidx_core_secondary_text_default_material_light		=	0x7f060025;
    public static   int background_floating_material_dark		=	0x7f060026;
    public static   int background_floating_material_light		=	0x7f060027;
    public static   int background_material_dark		=	0x7f060028;
    public static   int background_material_light		=	0x7f060029;
    /**
     * Another jump: 0x7f060029 is followed by 0x7f06006a, a step of 0x41 (65), so the low sixteen
     * bits are sparse across the table.
     */
    public static   int bright_foreground_disabled_material_dark		=	0x7f06006a;
    public static   int bright_foreground_disabled_material_light		=	0x7f06006b;
    public static   int bright_foreground_inverse_material_dark		=	0x7f06006c;
    public static   int bright_foreground_inverse_material_light		=	0x7f06006d;
    public static   int bright_foreground_material_dark		=	0x7f06006e;
    public static   int bright_foreground_material_light		=	0x7f06006f;
    public static   int button_material_dark		=	0x7f060071;
    public static   int button_material_light		=	0x7f060072;
    /**
     * Values keep climbing as names move on: the three camel-case names take 0x7f0600a1 to
     * 0x7f0600a3, between button_material_light at 0x7f060072 and
     * dim_foreground_disabled_material_dark at 0x7f060121, so the ascending order holds through
     * them.
     */
    public static   int colorAccent		=	0x7f0600a1;
    public static   int colorPrimary		=	0x7f0600a2;
    public static   int colorPrimaryDark		=	0x7f0600a3;
    public static   int dim_foreground_disabled_material_dark		=	0x7f060121;
    public static   int dim_foreground_disabled_material_light		=	0x7f060122;
    public static   int dim_foreground_material_dark		=	0x7f060123;
    public static   int dim_foreground_material_light		=	0x7f060124;
    public static   int error_color_material_dark		=	0x7f060134;
    public static   int error_color_material_light		=	0x7f060135;
    public static   int foreground_material_dark		=	0x7f06015e;
    public static   int foreground_material_light		=	0x7f06015f;
    public static   int highlighted_text_material_dark		=	0x7f060192;
    public static   int highlighted_text_material_light		=	0x7f060193;
    public static   int material_blue_grey_800		=	0x7f060353;
    public static   int material_blue_grey_900		=	0x7f060354;
    public static   int material_blue_grey_950		=	0x7f060355;
    /**
     * 0x7f060356 is skipped between material_blue_grey_950 and material_deep_teal_200, so these
     * two neighbours differ by two.
     */
    public static   int material_deep_teal_200		=	0x7f060357;
    public static   int material_deep_teal_500		=	0x7f060358;
    public static   int material_grey_100		=	0x7f0603a3;
    public static   int material_grey_300		=	0x7f0603a4;
    /**
     * Order here is textual, not numeric: material_grey_50 follows material_grey_300 and takes the
     * larger value 0x7f0603a5, so the digits at the end of a name do not predict where its id
     * falls.
     */
    public static   int material_grey_50		=	0x7f0603a5;
    public static   int material_grey_600		=	0x7f0603a6;
    public static   int material_grey_800		=	0x7f0603a7;
    public static   int material_grey_850		=	0x7f0603a8;
    public static   int material_grey_900		=	0x7f0603a9;
    public static   int notification_action_color_filter		=	0x7f06048b;
    public static   int notification_icon_bg_color		=	0x7f06048c;
    /**
     * The picture_color fields form one contiguous run of thirty-five values, 0x7f06049e to
     * 0x7f0604c0, and picture_list_text_color continues it at 0x7f0604c1, with no id skipped.
     */
    public static   int picture_color_00ffa0		=	0x7f06049e;
    public static   int picture_color_20		=	0x7f06049f;
    public static   int picture_color_2a2e31		=	0x7f0604a0;
    public static   int picture_color_394a3e		=	0x7f0604a1;
    public static   int picture_color_4d		=	0x7f0604a2;
    public static   int picture_color_4e4d4e		=	0x7f0604a3;
    /**
     * Mixed letter case is part of this identifier; Java names are case sensitive, so a reference
     * must spell picture_color_529BeA exactly as declared.
     */
    public static   int picture_color_529BeA		=	0x7f0604a4;
    public static   int picture_color_53575e		=	0x7f0604a5;
    public static   int picture_color_80		=	0x7f0604a6;
    public static   int picture_color_9b		=	0x7f0604a7;
    public static   int picture_color_a83		=	0x7f0604a8;
    public static   int picture_color_aab2bd		=	0x7f0604a9;
    public static   int picture_color_ba3		=	0x7f0604aa;
    public static   int picture_color_bfe85d		=	0x7f0604ab;
    public static   int picture_color_black		=	0x7f0604ac;
    public static   int picture_color_black_main		=	0x7f0604ad;
    public static   int picture_color_blue		=	0x7f0604ae;
    public static   int picture_color_c4c4c4		=	0x7f0604af;
    public static   int picture_color_e		=	0x7f0604b0;
    public static   int picture_color_eb		=	0x7f0604b1;
    public static   int picture_color_fa632d		=	0x7f0604b2;
    public static   int picture_color_fafafa		=	0x7f0604b3;
    public static   int picture_color_ff572e		=	0x7f0604b4;
    public static   int picture_color_ffd042		=	0x7f0604b5;
    public static   int picture_color_ffe85d		=	0x7f0604b6;
    public static   int picture_color_grey		=	0x7f0604b7;
    public static   int picture_color_grey_3e		=	0x7f0604b8;
    public static   int picture_color_grey_f2f2f2		=	0x7f0604b9;
    public static   int picture_color_half_grey		=	0x7f0604ba;
    public static   int picture_color_half_white		=	0x7f0604bb;
    public static   int picture_color_light_grey		=	0x7f0604bc;
    public static   int picture_color_transparent		=	0x7f0604bd;
    public static   int picture_color_transparent_e0db		=	0x7f0604be;
    public static   int picture_color_transparent_white		=	0x7f0604bf;
    public static   int picture_color_white		=	0x7f0604c0;
    public static   int picture_list_text_color		=	0x7f0604c1;
    public static   int primary_dark_material_dark		=	0x7f0604d7;
    public static   int primary_dark_material_light		=	0x7f0604d8;
    public static   int primary_material_dark		=	0x7f0604e4;
    public static   int primary_material_light		=	0x7f0604e5;
    public static   int primary_text_default_material_dark		=	0x7f0604e9;
    public static   int primary_text_default_material_light		=	0x7f0604ea;
    public static   int primary_text_disabled_material_dark		=	0x7f0604eb;
    public static   int primary_text_disabled_material_light		=	0x7f0604ec;
    public static   int ripple_material_dark		=	0x7f060503;
    public static   int ripple_material_light		=	0x7f060504;
    public static   int secondary_text_default_material_dark		=	0x7f06050d;
    public static   int secondary_text_default_material_light		=	0x7f06050e;
    public static   int secondary_text_disabled_material_dark		=	0x7f06050f;
    public static   int secondary_text_disabled_material_light		=	0x7f060510;
    public static   int switch_thumb_disabled_material_dark		=	0x7f060522;
    public static   int switch_thumb_disabled_material_light		=	0x7f060523;
    public static   int switch_thumb_material_dark		=	0x7f060524;
    public static   int switch_thumb_material_light		=	0x7f060525;
    public static   int switch_thumb_normal_material_dark		=	0x7f060526;
    public static   int switch_thumb_normal_material_light		=	0x7f060527;
    public static   int tooltip_background_dark		=	0x7f060538;
    public static   int tooltip_background_light		=	0x7f060539;
    /**
     * The closing run, 0x7f060546 to 0x7f06055e, is contiguous: twenty-five fields, each exactly
     * one above its predecessor.
     */
    public static   int ucrop_color_active_aspect_ratio		=	0x7f060546;
    public static   int ucrop_color_active_controls_color		=	0x7f060547;
    public static   int ucrop_color_black		=	0x7f060548;
    public static   int ucrop_color_blaze_orange		=	0x7f060549;
    public static   int ucrop_color_crop_background		=	0x7f06054a;
    public static   int ucrop_color_default_crop_frame		=	0x7f06054b;
    public static   int ucrop_color_default_crop_grid		=	0x7f06054c;
    public static   int ucrop_color_default_dimmed		=	0x7f06054d;
    public static   int ucrop_color_default_logo		=	0x7f06054e;
    public static   int ucrop_color_ebony_clay		=	0x7f06054f;
    public static   int ucrop_color_heather		=	0x7f060550;
    public static   int ucrop_color_inactive_aspect_ratio		=	0x7f060551;
    public static   int ucrop_color_inactive_controls_color		=	0x7f060552;
    public static   int ucrop_color_progress_wheel_line		=	0x7f060553;
    public static   int ucrop_color_statusbar		=	0x7f060554;
    public static   int ucrop_color_toolbar		=	0x7f060555;
    public static   int ucrop_color_toolbar_widget		=	0x7f060556;
    public static   int ucrop_color_white		=	0x7f060557;
    public static   int ucrop_color_widget		=	0x7f060558;
    public static   int ucrop_color_widget_active		=	0x7f060559;
    public static   int ucrop_color_widget_background		=	0x7f06055a;
    public static   int ucrop_color_widget_rotate_angle		=	0x7f06055b;
    public static   int ucrop_color_widget_rotate_mid_line		=	0x7f06055c;
    public static   int ucrop_color_widget_text		=	0x7f06055d;
    /**
     * The doubled space before the name has no effect on the declaration; this field holds the
     * highest value in the class, 0x7f06055e.
     */
    public static   int  ucrop_scale_text_view_selector		=	0x7f06055e;
}
