/*
 * Holds named integer identifiers for animation resources as public static fields, which are not
 * final and so can be reassigned at run time; nothing here computes or reads them.
 */
package app.resource;

/**
 * Resource mapping class.
 */
public abstract class AnimResources {
    /**
     * The abc_ entries run consecutively from 2130771968 to 2130771979, one step apart, for 12
     * names.
     */
    public static int abc_fade_in = 2130771968;
    public static int abc_fade_out = 2130771969;
    public static int abc_grow_fade_in_from_bottom = 2130771970;
    public static int abc_popup_enter = 2130771971;
    public static int abc_popup_exit = 2130771972;
    public static int abc_shrink_fade_out_from_bottom = 2130771973;
    public static int abc_slide_in_bottom = 2130771974;
    public static int abc_slide_in_top = 2130771975;
    public static int abc_slide_out_bottom = 2130771976;
    public static int abc_slide_out_top = 2130771977;
    public static int abc_tooltip_enter = 2130771978;
    public static int abc_tooltip_exit = 2130771979;
    /**
     * The checkbox and radio entries start 13 above the last abc_ value, at 2130771992, and run
     * consecutively through 2130772003.
     */
    public static int btn_checkbox_to_checked_box_inner_merged_animation = 2130771992;
    public static int btn_checkbox_to_checked_box_outer_merged_animation = 2130771993;
    public static int btn_checkbox_to_checked_icon_null_animation = 2130771994;
    public static int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771995;
    public static int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771996;
    public static int btn_checkbox_to_unchecked_icon_null_animation = 2130771997;
    public static int btn_radio_to_off_mtrl_dot_group_animation = 2130771998;
    public static int btn_radio_to_off_mtrl_ring_outer_animation = 2130771999;
    public static int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772000;
    public static int btn_radio_to_on_mtrl_dot_group_animation = 2130772001;
    public static int btn_radio_to_on_mtrl_ring_outer_animation = 2130772002;
    public static int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772003;
    /**
     * This single entry stands alone at 2130772014, 11 above the previous value.
     */
    public static int fragment_fast_out_extra_slow_in = 2130772014;
    /**
     * The picture_anim_ entries are consecutive from 2130772038 to 2130772047, ten names in all.
     */
    public static int picture_anim_album_dismiss = 2130772038;
    public static int picture_anim_album_show = 2130772039;
    public static int picture_anim_down_out = 2130772040;
    public static int picture_anim_enter = 2130772041;
    public static int picture_anim_exit = 2130772042;
    public static int picture_anim_fade_in = 2130772043;
    public static int picture_anim_modal_in = 2130772044;
    public static int picture_anim_modal_out = 2130772045;
    public static int picture_anim_overshoot_interpolator = 2130772046;
    public static int picture_anim_up_in = 2130772047;
    /**
     * The ucrop_ entries continue at 2130772050, three above the last picture_anim_ value, and end
     * at 2130772052.
     */
    public static int ucrop_anim_fade_in = 2130772050;
    public static int ucrop_loader_circle_path = 2130772051;
    public static int ucrop_loader_circle_scale = 2130772052;
}
