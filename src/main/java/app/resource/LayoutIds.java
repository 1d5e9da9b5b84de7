/*
 * Holds named integer constants for layouts, one public static field per name, read through the
 * class name. The values rise in the same order as the names sort, from 2131558400 to 2131558988.
 * No value in RawIds, StringIds or ViewIds falls in that range, so a value alone shows which of
 * the four classes it came from.
 */
package app.resource;

/**
 * The class is abstract with no abstract members, so it cannot be created with new and is used
 * only statically. The fields are not final, so they are not compile-time constants: each use
 * reads the field at run time, and the names cannot be used as switch case labels.
 */
public abstract class LayoutIds {
    /**
     * The 28 abc_ fields take consecutive values from 2131558400 to 2131558427 with no gaps, so a
     * name added inside this block would need the later values shifted to keep the ascending
     * order.
     */
    public static int abc_action_bar_title_item = 2131558400;
    public static int abc_action_bar_up_container = 2131558401;
    public static int abc_action_menu_item_layout = 2131558402;
    public static int abc_action_menu_layout = 2131558403;
    public static int abc_action_mode_bar = 2131558404;
    public static int abc_action_mode_close_item_material = 2131558405;
    public static int abc_activity_chooser_view = 2131558406;
    public static int abc_activity_chooser_view_list_item = 2131558407;
    public static int abc_alert_dialog_button_bar_material = 2131558408;
    public static int abc_alert_dialog_material = 2131558409;
    public static int abc_alert_dialog_title_material = 2131558410;
    public static int abc_cascading_menu_item_layout = 2131558411;
    public static int abc_dialog_title_material = 2131558412;
    public static int abc_expanded_menu_layout = 2131558413;
    public static int abc_list_menu_item_checkbox = 2131558414;
    public static int abc_list_menu_item_icon = 2131558415;
    public static int abc_list_menu_item_layout = 2131558416;
    public static int abc_list_menu_item_radio = 2131558417;
    public static int abc_popup_menu_header_item_layout = 2131558418;
    public static int abc_popup_menu_item_layout = 2131558419;
    public static int abc_screen_content_include = 2131558420;
    public static int abc_screen_simple = 2131558421;
    public static int abc_screen_simple_overlay_action_mode = 2131558422;
    public static int abc_screen_toolbar = 2131558423;
    public static int abc_search_dropdown_item_icons_2line = 2131558424;
    public static int abc_search_view = 2131558425;
    public static int abc_select_dialog_material = 2131558426;
    public static int abc_tooltip = 2131558427;
    /**
     * The values jump here: abc_tooltip is 2131558427 and custom_dialog is 2131558597, a gap of
     * 170. Values are not dense, so one value cannot be computed from another by an offset.
     */
    public static int custom_dialog = 2131558597;
    public static int notification_action = 2131558920;
    public static int notification_action_tombstone = 2131558921;
    public static int notification_template_custom_big = 2131558928;
    public static int notification_template_icon_group = 2131558929;
    public static int notification_template_part_chronometer = 2131558933;
    public static int notification_template_part_time = 2131558934;
    /**
     * The 15 picture_ fields run consecutively from 2131558937 to 2131558951. picture_empty and
     * picture_play_audio are also names in StringIds, with different values there, so the class
     * qualifier decides which number is read.
     */
    public static int picture_activity_external_preview = 2131558937;
    public static int picture_activity_video_play = 2131558938;
    public static int picture_alert_dialog = 2131558939;
    public static int picture_audio_dialog = 2131558940;
    public static int picture_bottom_bar = 2131558941;
    public static int picture_dialog_camera_selected = 2131558942;
    public static int picture_empty = 2131558943;
    public static int picture_image_preview = 2131558944;
    public static int picture_play_audio = 2131558945;
    public static int picture_prompt_dialog = 2131558946;
    public static int picture_title_bar = 2131558947;
    public static int picture_wechat_preview_gallery = 2131558948;
    public static int picture_wechat_style_selector = 2131558949;
    public static int picture_wind_base_dialog = 2131558950;
    public static int picture_window_folder = 2131558951;
    public static int select_dialog_item_material = 2131558973;
    public static int select_dialog_multichoice_material = 2131558974;
    public static int select_dialog_singlechoice_material = 2131558975;
    public static int support_simple_spinner_dropdown_item = 2131558978;
    public static int ucrop_activity_photobox = 2131558982;
    public static int ucrop_aspect_ratio = 2131558983;
    public static int ucrop_controls = 2131558984;
    public static int ucrop_fragment_photobox = 2131558985;
    public static int ucrop_layout_rotate_wheel = 2131558986;
    public static int ucrop_layout_scale_wheel = 2131558987;
    public static int ucrop_view = 2131558988;
}
