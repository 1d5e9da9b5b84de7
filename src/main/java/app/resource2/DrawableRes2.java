/*
 * Holds a flat table of named int constants, one public static field per drawable-style name, with
 * no methods or instance state, so other code reads the values directly as DrawableRes2.name. The
 * names are listed in alphabetical order and the values rise in that same order, from 2131230801
 * at the top to 2131232219 at the bottom.
 */
package app.resource2;

/**
 * Abstract and declaring nothing but static fields, so it cannot be instantiated directly and has
 * nothing for a subclass to override; it serves only as a namespace.
 */
public abstract class DrawableRes2 {

    /**
     * None of these fields is final, so they are not compile-time constants: any code can reassign
     * one at run time, and every later read sees the new value rather than a copy inlined where it
     * is used.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230801;
    public static int abc_action_bar_item_background_material = 2131230802;
    public static int abc_btn_borderless_material = 2131230803;
    public static int abc_btn_check_material = 2131230804;
    public static int abc_btn_check_material_anim = 2131230805;
    /**
     * The numbered suffixes such as _000 and _015 are separate fields with consecutive values; no
     * field is declared for the numbers between them.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 2131230806;
    public static int abc_btn_check_to_on_mtrl_015 = 2131230807;
    public static int abc_btn_colored_material = 2131230808;
    public static int abc_btn_default_mtrl_shape = 2131230809;
    public static int abc_btn_radio_material = 2131230810;
    public static int abc_btn_radio_material_anim = 2131230811;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131230812;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131230813;
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230814;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230815;
    public static int abc_cab_background_internal_bg = 2131230816;
    public static int abc_cab_background_top_material = 2131230817;
    public static int abc_cab_background_top_mtrl_alpha = 2131230818;
    public static int abc_control_background_material = 2131230819;
    public static int abc_dialog_material_background = 2131230820;
    public static int abc_edit_text_material = 2131230821;
    public static int abc_ic_ab_back_material = 2131230822;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131230823;
    public static int abc_ic_clear_material = 2131230824;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230825;
    public static int abc_ic_go_search_api_material = 2131230826;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230827;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131230828;
    public static int abc_ic_menu_overflow_material = 2131230829;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230830;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230831;
    public static int abc_ic_menu_share_mtrl_alpha = 2131230832;
    public static int abc_ic_search_api_material = 2131230833;
    public static int abc_ic_voice_search_api_material = 2131230834;
    public static int abc_item_background_holo_dark = 2131230835;
    public static int abc_item_background_holo_light = 2131230836;
    public static int abc_list_divider_material = 2131230837;
    public static int abc_list_divider_mtrl_alpha = 2131230838;
    public static int abc_list_focused_holo = 2131230839;
    public static int abc_list_longpressed_holo = 2131230840;
    public static int abc_list_pressed_holo_dark = 2131230841;
    public static int abc_list_pressed_holo_light = 2131230842;
    public static int abc_list_selector_background_transition_holo_dark = 2131230843;
    public static int abc_list_selector_background_transition_holo_light = 2131230844;
    public static int abc_list_selector_disabled_holo_dark = 2131230845;
    public static int abc_list_selector_disabled_holo_light = 2131230846;
    public static int abc_list_selector_holo_dark = 2131230847;
    public static int abc_list_selector_holo_light = 2131230848;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230849;
    public static int abc_popup_background_mtrl_mult = 2131230850;
    public static int abc_ratingbar_indicator_material = 2131230851;
    public static int abc_ratingbar_material = 2131230852;
    public static int abc_ratingbar_small_material = 2131230853;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131230854;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230855;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230856;
    public static int abc_scrubber_primary_mtrl_alpha = 2131230857;
    public static int abc_scrubber_track_mtrl_alpha = 2131230858;
    public static int abc_seekbar_thumb_material = 2131230859;
    public static int abc_seekbar_tick_mark_material = 2131230860;
    public static int abc_seekbar_track_material = 2131230861;
    public static int abc_spinner_mtrl_am_alpha = 2131230862;
    public static int abc_spinner_textfield_background_material = 2131230863;
    public static int abc_star_black_48dp = 2131230864;
    public static int abc_star_half_black_48dp = 2131230865;
    public static int abc_switch_thumb_material = 2131230866;
    public static int abc_switch_track_mtrl_alpha = 2131230867;
    public static int abc_tab_indicator_material = 2131230868;
    public static int abc_tab_indicator_mtrl_alpha = 2131230869;
    public static int abc_text_cursor_material = 2131230870;
    public static int abc_text_select_handle_left_mtrl = 2131230871;
    public static int abc_text_select_handle_middle_mtrl = 2131230872;
    public static int abc_text_select_handle_right_mtrl = 2131230873;
    public static int abc_textfield_activated_mtrl_alpha = 2131230874;
    public static int abc_textfield_default_mtrl_alpha = 2131230875;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131230876;
    public static int abc_textfield_search_default_mtrl_alpha = 2131230877;
    public static int abc_textfield_search_material = 2131230878;
    public static int abc_vector_test = 2131230879;
    /**
     * The values stop rising by exactly one here: abc_vector_test is 2131230879 and
     * btn_checkbox_checked_mtrl is 2131230885, so the five values in between have no field in this
     * class.
     */
    public static int btn_checkbox_checked_mtrl = 2131230885;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230886;
    public static int btn_checkbox_unchecked_mtrl = 2131230887;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230888;
    public static int btn_radio_off_mtrl = 2131230889;
    public static int btn_radio_off_to_on_mtrl_animation = 2131230890;
    public static int btn_radio_on_mtrl = 2131230891;
    public static int btn_radio_on_to_off_mtrl_animation = 2131230892;
    /**
     * ic_app_icon stands apart from its neighbours: the btn_ run before it ends at 2131230892 and
     * the notification_ run after it starts at 2131232009.
     */
    public static int ic_app_icon = 2131231098;
    public static int notification_action_background = 2131232009;
    public static int notification_bg = 2131232010;
    public static int notification_bg_low = 2131232011;
    public static int notification_bg_low_normal = 2131232012;
    public static int notification_bg_low_pressed = 2131232013;
    public static int notification_bg_normal = 2131232014;
    public static int notification_bg_normal_pressed = 2131232015;
    public static int notification_icon_background = 2131232016;
    /**
     * notification_icon_background is 2131232016 and this field is 2131232018, so 2131232017 is
     * skipped.
     */
    public static int notification_template_icon_bg = 2131232018;
    public static int notification_template_icon_low_bg = 2131232019;
    public static int notification_tile_bg = 2131232020;
    public static int notify_panel_notification_icon_bg = 2131232021;
    public static int test_level_drawable = 2131232216;
    /**
     * 2131232217, between test_level_drawable and tooltip_frame_dark, is also skipped, so code
     * that walks a numeric range instead of using these names would meet values with no field
     * here.
     */
    public static int tooltip_frame_dark = 2131232218;
    public static int tooltip_frame_light = 2131232219;
}
