/*
 * Maps drawable names to int ids through public static fields of one abstract class, laid out the
 * same way as the color table. Every value starts with 0x7f08 in its upper sixteen bits, while
 * every color value starts with 0x7f06, so no id appears in both classes. Within this class the
 * lower sixteen bits rise strictly from 0x0051 to 0x05fd in declaration order, which makes each
 * value distinct. There are no methods and no other state; callers read the fields directly, and
 * since none is final, any caller can also overwrite one and change it for every other reader.
 */
package app.resource;

/**
 * @效 果: drawable 图片资源 以及其对应的R.id
 */

public abstract class DrawableResources {
    /**
     * Lacking final, the field is no compile-time constant: readers fetch it at run time instead
     * of having 0x7f080051 copied into their own class files, and it cannot be a switch case
     * label. The lowest low half here is 0x0051, so no field in this class holds 0x7f080000 to
     * 0x7f080050.
     */
    public static int abc_ab_share_pack_mtrl_alpha				=	0x7f080051;
    public static int abc_action_bar_item_background_material				=	0x7f080052;
    public static int abc_btn_borderless_material				=	0x7f080053;
    public static int abc_btn_check_material				=	0x7f080054;
    public static int abc_btn_check_material_anim				=	0x7f080055;
    public static int abc_btn_check_to_on_mtrl_000				=	0x7f080056;
    /**
     * The suffixes 000 and 015 do not carry over to the ids, which differ by just one, 0x7f080056
     * and 0x7f080057; likewise 00001 and 00012 further down map to 0x7f08005e and 0x7f08005f, so a
     * suffix is no offset into the table.
     */
    public static int abc_btn_check_to_on_mtrl_015				=	0x7f080057;
    public static int abc_btn_colored_material				=	0x7f080058;
    public static int abc_btn_default_mtrl_shape				=	0x7f080059;
    public static int abc_btn_radio_material				=	0x7f08005a;
    public static int abc_btn_radio_material_anim				=	0x7f08005b;
    public static int abc_btn_radio_to_on_mtrl_000				=	0x7f08005c;
    public static int abc_btn_radio_to_on_mtrl_015				=	0x7f08005d;
    public static int abc_btn_switch_to_on_mtrl_00001				=	0x7f08005e;
    public static int abc_btn_switch_to_on_mtrl_00012				=	0x7f08005f;
    public static int abc_cab_background_internal_bg				=	0x7f080060;
    public static int abc_cab_background_top_material				=	0x7f080061;
    public static int abc_cab_background_top_mtrl_alpha				=	0x7f080062;
    public static int abc_control_background_material				=	0x7f080063;
    public static int abc_dialog_material_background				=	0x7f080064;
    public static int abc_edit_text_material				=	0x7f080065;
    public static int abc_ic_ab_back_material				=	0x7f080066;
    public static int abc_ic_arrow_drop_right_black_24dp				=	0x7f080067;
    public static int abc_ic_clear_material				=	0x7f080068;
    public static int abc_ic_commit_search_api_mtrl_alpha				=	0x7f080069;
    public static int abc_ic_go_search_api_material				=	0x7f08006a;
    public static int abc_ic_menu_copy_mtrl_am_alpha				=	0x7f08006b;
    public static int abc_ic_menu_cut_mtrl_alpha				=	0x7f08006c;
    public static int abc_ic_menu_overflow_material				=	0x7f08006d;
    public static int abc_ic_menu_paste_mtrl_am_alpha				=	0x7f08006e;
    public static int abc_ic_menu_selectall_mtrl_alpha				=	0x7f08006f;
    public static int abc_ic_menu_share_mtrl_alpha				=	0x7f080070;
    public static int abc_ic_search_api_material				=	0x7f080071;
    public static int abc_ic_voice_search_api_material				=	0x7f080072;
    public static int abc_item_background_holo_dark				=	0x7f080073;
    public static int abc_item_background_holo_light				=	0x7f080074;
    public static int abc_list_divider_material				=	0x7f080075;
    public static int abc_list_divider_mtrl_alpha				=	0x7f080076;
    public static int abc_list_focused_holo				=	0x7f080077;
    public static int abc_list_longpressed_holo				=	0x7f080078;
    public static int abc_list_pressed_holo_dark				=	0x7f080079;
    public static int abc_list_pressed_holo_light				=	0x7f08007a;
    public static int abc_list_selector_background_transition_holo_dark				=	0x7f08007b;
    public static int abc_list_selector_background_transition_holo_light				=	0x7f08007c;
    public static int abc_list_selector_disabled_holo_dark				=	0x7f08007d;
    public static int abc_list_selector_disabled_holo_light				=	0x7f08007e;
    public static int abc_list_selector_holo_dark				=	0x7f08007f;
    public static int abc_list_selector_holo_light				=	0x7f080080;
    public static int abc_menu_hardkey_panel_mtrl_mult				=	0x7f080081;
    public static int abc_popup_background_mtrl_mult				=	0x7f080082;
    public static int abc_ratingbar_indicator_material				=	0x7f080083;
    public static int abc_ratingbar_material				=	0x7f080084;
    public static int abc_ratingbar_small_material				=	0x7f080085;
    public static int abc_scrubber_control_off_mtrl_alpha				=	0x7f080086;
    public static int abc_scrubber_control_to_pressed_mtrl_000				=	0x7f080087;
    public static int abc_scrubber_control_to_pressed_mtrl_005				=	0x7f080088;
    public static int abc_scrubber_primary_mtrl_alpha				=	0x7f080089;
    public static int abc_scrubber_track_mtrl_alpha				=	0x7f08008a;
    public static int abc_seekbar_thumb_material				=	0x7f08008b;
    public static int abc_seekbar_tick_mark_material				=	0x7f08008c;
    public static int abc_seekbar_track_material				=	0x7f08008d;
    public static int abc_spinner_mtrl_am_alpha				=	0x7f08008e;
    public static int abc_spinner_textfield_background_material				=	0x7f08008f;
    public static int abc_star_black_48dp				=	0x7f080090;
    public static int abc_star_half_black_48dp				=	0x7f080091;
    public static int abc_switch_thumb_material				=	0x7f080092;
    public static int abc_switch_track_mtrl_alpha				=	0x7f080093;
    public static int abc_tab_indicator_material				=	0x7f080094;
    public static int abc_tab_indicator_mtrl_alpha				=	0x7f080095;
    public static int abc_text_cursor_material				=	0x7f080096;
    public static int abc_text_select_handle_left_mtrl				=	0x7f080097;
    public static int abc_text_select_handle_middle_mtrl				=	0x7f080098;
    public static int abc_text_select_handle_right_mtrl				=	0x7f080099;
    public static int abc_textfield_activated_mtrl_alpha				=	0x7f08009a;
    public static int abc_textfield_default_mtrl_alpha				=	0x7f08009b;
    public static int abc_textfield_search_activated_mtrl_alpha				=	0x7f08009c;
    public static int abc_textfield_search_default_mtrl_alpha				=	0x7f08009d;
    public static int abc_textfield_search_material				=	0x7f08009e;
    /**
     * This closes an unbroken run of seventy-nine values starting at 0x7f080051; the next field
     * jumps to 0x7f0800a5, so 0x7f0800a0 to 0x7f0800a4 belong to no field here.
     */
    public static int abc_vector_test				=	0x7f08009f;
    /**
     * The eight btn_ fields fill 0x7f0800a5 to 0x7f0800ac with no gap, one value per field.
     */
    public static int btn_checkbox_checked_mtrl				=	0x7f0800a5;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation				=	0x7f0800a6;
    public static int btn_checkbox_unchecked_mtrl				=	0x7f0800a7;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation				=	0x7f0800a8;
    public static int btn_radio_off_mtrl				=	0x7f0800a9;
    public static int btn_radio_off_to_on_mtrl_animation				=	0x7f0800aa;
    public static int btn_radio_on_mtrl				=	0x7f0800ab;
    public static int btn_radio_on_to_off_mtrl_animation				=	0x7f0800ac;
    /**
     * From here neighbouring ids grow sparse: 0x7f080175, 0x7f080176 and 0x7f080177 are adjacent,
     * but then come 0x7f08017c and 0x7f08018c, and between ic_check_circle at 0x7f0801d5 and
     * ic_picture_check at 0x7f08038e the step is 0x1b9, that is 441.
     */
    public static int ic_album_camera				=	0x7f080175;
    public static int ic_album_preview				=	0x7f080176;
    public static int ic_album_preview_gray				=	0x7f080177;
    public static int ic_arrow_down_black_tiny				=	0x7f08017c;
    public static int ic_arrow_up_black_tiny				=	0x7f08018c;
    public static int ic_check_circle				=	0x7f0801d5;
    public static int ic_picture_check				=	0x7f08038e;
    public static int ic_picture_uncheck				=	0x7f08038f;
    public static int notification_action_background				=	0x7f080509;
    public static int notification_bg				=	0x7f08050a;
    public static int notification_bg_low				=	0x7f08050b;
    public static int notification_bg_low_normal				=	0x7f08050c;
    public static int notification_bg_low_pressed				=	0x7f08050d;
    public static int notification_bg_normal				=	0x7f08050e;
    public static int notification_bg_normal_pressed				=	0x7f08050f;
    public static int notification_icon_background				=	0x7f080510;
    /**
     * 0x7f080511 is skipped just above, so the notification entries form two runs, 0x7f080509 to
     * 0x7f080510 and 0x7f080512 to 0x7f080515; a loop stepping by one across them would reach an
     * id no field holds.
     */
    public static int notification_template_icon_bg				=	0x7f080512;
    public static int notification_template_icon_low_bg				=	0x7f080513;
    public static int notification_tile_bg				=	0x7f080514;
    public static int notify_panel_notification_icon_bg				=	0x7f080515;
    /**
     * The picture_ entries fill 0x7f08051b to 0x7f080562 in one unbroken run of seventy-two
     * fields, the longest in the class, so as initialised each of them is exactly one above the
     * field before it.
     */
    public static int picture_album_bg				=	0x7f08051b;
    public static int picture_anim_progress				=	0x7f08051c;
    public static int picture_audio_placeholder				=	0x7f08051d;
    public static int picture_blue_oval				=	0x7f08051e;
    public static int picture_btn_bottom_selector				=	0x7f08051f;
    public static int picture_btn_left_bottom_selector				=	0x7f080520;
    public static int picture_btn_left_false				=	0x7f080521;
    public static int picture_btn_left_true				=	0x7f080522;
    public static int picture_btn_music_shape				=	0x7f080523;
    public static int picture_btn_right_bottom_selector				=	0x7f080524;
    public static int picture_btn_right_false				=	0x7f080525;
    public static int picture_btn_right_true				=	0x7f080526;
    public static int picture_check_green				=	0x7f080527;
    public static int picture_checkbox_num_selector				=	0x7f080528;
    public static int picture_checkbox_selector				=	0x7f080529;
    public static int picture_checkbox_selector_new				=	0x7f08052a;
    public static int picture_dialog_custom_bg				=	0x7f08052b;
    public static int picture_dialog_shadow				=	0x7f08052c;
    public static int picture_gif_tag				=	0x7f08052d;
    public static int picture_icon_arrow_down				=	0x7f08052e;
    public static int picture_icon_arrow_up				=	0x7f08052f;
    public static int picture_icon_audio				=	0x7f080530;
    public static int picture_icon_audio_bg				=	0x7f080531;
    public static int picture_icon_back				=	0x7f080532;
    public static int picture_icon_back_arrow				=	0x7f080533;
    public static int picture_icon_black_delete				=	0x7f080534;
    public static int picture_icon_blue_org_normal				=	0x7f080535;
    public static int picture_icon_camera				=	0x7f080536;
    public static int picture_icon_checked				=	0x7f080537;
    public static int picture_icon_close				=	0x7f080538;
    public static int picture_icon_data_error				=	0x7f080539;
    public static int picture_icon_def				=	0x7f08053a;
    public static int picture_icon_delete				=	0x7f08053b;
    public static int picture_icon_grey_org_normal				=	0x7f08053c;
    public static int picture_icon_no_data				=	0x7f08053d;
    public static int picture_icon_orange_arrow_down				=	0x7f08053e;
    public static int picture_icon_orange_arrow_up				=	0x7f08053f;
    public static int picture_icon_org_normal				=	0x7f080540;
    public static int picture_icon_org_selected				=	0x7f080541;
    public static int picture_icon_placeholder				=	0x7f080542;
    public static int picture_icon_progress				=	0x7f080543;
    public static int picture_icon_sel				=	0x7f080544;
    public static int picture_icon_shadow_bg				=	0x7f080545;
    public static int picture_icon_video				=	0x7f080546;
    public static int picture_icon_video_play				=	0x7f080547;
    public static int picture_icon_wechat_check				=	0x7f080548;
    public static int picture_icon_wechat_down				=	0x7f080549;
    public static int picture_icon_wechat_up				=	0x7f08054a;
    public static int picture_image_placeholder				=	0x7f08054b;
    public static int picture_item_select_bg				=	0x7f08054c;
    public static int picture_layer_progress				=	0x7f08054d;
    public static int picture_num_oval				=	0x7f08054e;
    public static int picture_num_oval_blue				=	0x7f08054f;
    public static int picture_num_oval_blue_def				=	0x7f080550;
    public static int picture_original_blue_checkbox				=	0x7f080551;
    public static int picture_original_checkbox				=	0x7f080552;
    public static int picture_original_wechat_checkbox				=	0x7f080553;
    public static int picture_original_wechat_normal				=	0x7f080554;
    public static int picture_original_wechat_selected				=	0x7f080555;
    public static int picture_preview_gallery_border_bg				=	0x7f080556;
    public static int picture_sb_thumb				=	0x7f080557;
    public static int picture_seek_bar_thumb_normal				=	0x7f080558;
    public static int picture_seek_bar_thumb_pressed				=	0x7f080559;
    public static int picture_send_button_bg				=	0x7f08055a;
    public static int picture_send_button_default_bg				=	0x7f08055b;
    public static int picture_send_select_bg				=	0x7f08055c;
    public static int picture_view_normal				=	0x7f08055d;
    public static int picture_view_press				=	0x7f08055e;
    public static int picture_wechat_num_oval_normal				=	0x7f08055f;
    public static int picture_wechat_num_oval_selected				=	0x7f080560;
    public static int picture_wechat_num_selector				=	0x7f080561;
    public static int picture_wechat_select_cb				=	0x7f080562;
    /**
     * Characters in these three names have no link in the code to their ids: the values
     * 0x7f08059a, 0x7f08059d and 0x7f08059f step by three and then by two.
     */
    public static int shape_00ffa0_24_radius_bg				=	0x7f08059a;
    public static int shape_d5d5d5_24_radius_bg				=	0x7f08059d;
    public static int shape_f1f1f1_8_radius_bg				=	0x7f08059f;
    /**
     * The gap before this field is 0x39, fifty-seven values, from 0x7f08059f to 0x7f0805d8.
     */
    public static int test_level_drawable				=	0x7f0805d8;
    public static int tooltip_frame_dark				=	0x7f0805da;
    public static int tooltip_frame_light				=	0x7f0805db;
    /**
     * The last run, 0x7f0805eb to 0x7f0805fd, is contiguous: nineteen fields with no value
     * skipped.
     */
    public static int ucrop_crop				=	0x7f0805eb;
    public static int ucrop_ic_angle				=	0x7f0805ec;
    public static int ucrop_ic_crop				=	0x7f0805ed;
    public static int ucrop_ic_crop_unselected				=	0x7f0805ee;
    public static int ucrop_ic_cross				=	0x7f0805ef;
    public static int ucrop_ic_done				=	0x7f0805f0;
    public static int ucrop_ic_next				=	0x7f0805f1;
    public static int ucrop_ic_reset				=	0x7f0805f2;
    public static int ucrop_ic_rotate				=	0x7f0805f3;
    public static int ucrop_ic_rotate_unselected				=	0x7f0805f4;
    public static int ucrop_ic_scale				=	0x7f0805f5;
    public static int ucrop_ic_scale_unselected				=	0x7f0805f6;
    public static int ucrop_rotate				=	0x7f0805f7;
    public static int ucrop_scale				=	0x7f0805f8;
    public static int ucrop_shadow_upside				=	0x7f0805f9;
    public static int ucrop_vector_ic_crop				=	0x7f0805fa;
    public static int ucrop_vector_loader				=	0x7f0805fb;
    public static int ucrop_vector_loader_animated				=	0x7f0805fc;
    /**
     * This field holds the highest id in the class; like the others it is set once when the class
     * initialises, and nothing here restores it if another part of the program assigns it.
     */
    public static int ucrop_wrapper_controls_shape				=	0x7f0805fd;
}
