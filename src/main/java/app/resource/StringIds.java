/*
 * Holds named integer constants for strings as public static non-final fields, read statically by
 * other code. Names sort by ASCII code, so every upper-case name comes before the lower-case ones.
 * Values rise with that order from 2131951657 to 2131953587. That range does not overlap the
 * values in LayoutIds, RawIds or ViewIds.
 */
package app.resource;

/**
 * The class is abstract only so it cannot be instantiated and declares no behaviour. Its fields
 * are not final, so they can be reassigned at run time and cannot serve as switch case labels.
 */
public abstract class StringIds {
    /**
     * The ten upper-case names sit first because in ASCII the letters 'A' to 'Z' (65 to 90) sort
     * before '_' (95) and 'a' (97). Their values are sparse: ALBUM_PREVIEW_BUTTON is 2131951657
     * and ALL_PHOTOS is 2131951667, ten apart. TAP_AND_HOLD, at 2131952772, is 202 below the next
     * field.
     */
    public static int ALBUM_PREVIEW_BUTTON = 2131951657;
    public static int ALL_PHOTOS = 2131951667;
    public static int CAMERA_ENTRY_BUTTON = 2131951744;
    public static int CANCEL_BUTTON = 2131951748;
    public static int CONFORMED_BUTTON = 2131951785;
    public static int DONE = 2131951925;
    public static int GIF = 2131952085;
    public static int ONLY_SELECT_9PHOTOS = 2131952434;
    public static int SEND_BUTTON = 2131952653;
    public static int TAP_AND_HOLD = 2131952772;
    /**
     * The 27 abc_ fields are consecutive from 2131952974 to 2131953000. app_name follows at
     * 2131953004, four higher, so there can be gaps even between neighbouring names.
     */
    public static int abc_action_bar_home_description = 2131952974;
    public static int abc_action_bar_up_description = 2131952975;
    public static int abc_action_menu_overflow_description = 2131952976;
    public static int abc_action_mode_done = 2131952977;
    public static int abc_activity_chooser_view_see_all = 2131952978;
    public static int abc_activitychooserview_choose_application = 2131952979;
    public static int abc_capital_off = 2131952980;
    public static int abc_capital_on = 2131952981;
    public static int abc_menu_alt_shortcut_label = 2131952982;
    public static int abc_menu_ctrl_shortcut_label = 2131952983;
    public static int abc_menu_delete_shortcut_label = 2131952984;
    public static int abc_menu_enter_shortcut_label = 2131952985;
    public static int abc_menu_function_shortcut_label = 2131952986;
    public static int abc_menu_meta_shortcut_label = 2131952987;
    public static int abc_menu_shift_shortcut_label = 2131952988;
    public static int abc_menu_space_shortcut_label = 2131952989;
    public static int abc_menu_sym_shortcut_label = 2131952990;
    public static int abc_prepend_shortcut_label = 2131952991;
    public static int abc_search_hint = 2131952992;
    public static int abc_searchview_description_clear = 2131952993;
    public static int abc_searchview_description_query = 2131952994;
    public static int abc_searchview_description_search = 2131952995;
    public static int abc_searchview_description_submit = 2131952996;
    public static int abc_searchview_description_voice = 2131952997;
    public static int abc_shareactionprovider_share_with = 2131952998;
    public static int abc_shareactionprovider_share_with_application = 2131952999;
    public static int abc_toolbar_collapse_description = 2131953000;
    public static int app_name = 2131953004;
    /**
     * The 55 picture_ fields run without a gap from 2131953469 to 2131953523, one value per name
     * in sorted order. picture_empty and picture_play_audio also exist in LayoutIds as 2131558943
     * and 2131558945, so the same simple name gives a different number depending on the class it
     * is read from.
     */
    public static int picture_all_audio = 2131953469;
    public static int picture_audio = 2131953470;
    public static int picture_audio_empty = 2131953471;
    public static int picture_audio_error = 2131953472;
    public static int picture_camera = 2131953473;
    public static int picture_camera_roll = 2131953474;
    /**
     * picture_camera_roll_num sorts directly after picture_camera_roll because a name sorts before
     * any longer name it prefixes, which gives it 2131953475, one higher.
     */
    public static int picture_camera_roll_num = 2131953475;
    public static int picture_cancel = 2131953476;
    public static int picture_choose_limit_seconds = 2131953477;
    public static int picture_choose_max_seconds = 2131953478;
    public static int picture_choose_min_seconds = 2131953479;
    public static int picture_completed = 2131953480;
    public static int picture_completed_single_photo = 2131953481;
    public static int picture_confirm = 2131953482;
    public static int picture_data_exception = 2131953483;
    public static int picture_data_null = 2131953484;
    public static int picture_done = 2131953485;
    public static int picture_done_front_num = 2131953486;
    public static int picture_empty = 2131953487;
    public static int picture_empty_audio_title = 2131953488;
    public static int picture_empty_title = 2131953489;
    public static int picture_error = 2131953490;
    public static int picture_gif_tag = 2131953491;
    public static int picture_go_setting = 2131953492;
    public static int picture_jurisdiction = 2131953493;
    public static int picture_know = 2131953494;
    public static int picture_long_chart = 2131953495;
    public static int picture_message_audio_max_num = 2131953496;
    public static int picture_message_max_num = 2131953497;
    public static int picture_message_single_photo = 2131953498;
    public static int picture_message_video_max_num = 2131953499;
    public static int picture_min_img_num = 2131953500;
    public static int picture_min_video_num = 2131953501;
    public static int picture_original_image = 2131953502;
    public static int picture_pause_audio = 2131953503;
    public static int picture_photograph = 2131953504;
    public static int picture_play_audio = 2131953505;
    public static int picture_please_select = 2131953506;
    public static int picture_preview = 2131953507;
    public static int picture_preview_image_num = 2131953508;
    public static int picture_preview_num = 2131953509;
    public static int picture_prompt = 2131953510;
    public static int picture_prompt_content = 2131953511;
    public static int picture_quit_audio = 2131953512;
    public static int picture_record_video = 2131953513;
    public static int picture_rule = 2131953514;
    public static int picture_save_error = 2131953515;
    public static int picture_save_success = 2131953516;
    public static int picture_select = 2131953517;
    public static int picture_send = 2131953518;
    public static int picture_send_num_2 = 2131953519;
    public static int picture_stop_audio = 2131953520;
    public static int picture_take_picture = 2131953521;
    public static int picture_tape = 2131953522;
    public static int picture_video_error = 2131953523;
    /**
     * rationale_ask (2131953527) and rationale_ask_again (2131953528) are adjacent for the same
     * prefix reason. They sit four above picture_video_error at 2131953523, so neighbouring names
     * need not have neighbouring values.
     */
    public static int rationale_ask = 2131953527;
    public static int rationale_ask_again = 2131953528;
    public static int search_menu_title = 2131953530;
    public static int status_bar_notification_info_overflow = 2131953562;
    public static int title_settings_dialog = 2131953569;
    /**
     * The eight ucrop_ fields close the class with consecutive values 2131953580 to 2131953587,
     * the highest values in these four classes.
     */
    public static int ucrop_crop = 2131953580;
    public static int ucrop_error_input_data_is_absent = 2131953581;
    public static int ucrop_label_edit_photo = 2131953582;
    public static int ucrop_label_original = 2131953583;
    public static int ucrop_menu_crop = 2131953584;
    public static int ucrop_mutate_exception_hint = 2131953585;
    public static int ucrop_rotate = 2131953586;
    public static int ucrop_scale = 2131953587;
}
