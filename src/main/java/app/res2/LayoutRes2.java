/*
 * Maps layout names to int ids through public static fields of an abstract class that has no
 * methods, so code reads a field by name and passes along the number it holds. Values rise
 * strictly from top to bottom, no two fields share a number, and all lie between 2131558428 and
 * 2131559021. Fields are grouped by name prefix in alphabetical order through the view_stub_
 * entries, and a closing run of eleven follows at higher numbers outside that order. None is
 * final, so any assignment changes the value that every later reader sees.
 */
package app.res2;

/**
 * Layout resource ids.
 */
public abstract class LayoutRes2 {

    /**
     * Because these fields are not final, Java reads them at run time instead of inlining them, so
     * none can appear as a switch case label or an annotation value; code that needs a
     * compile-time constant must declare its own. The activity_ run from here to activity_web_view
     * is unbroken: 92 fields holding 2131558428 through 2131558519, each one above the field
     * before it.
     */
    public static int activity_about = 2131558428;
    public static int activity_about_us = 2131558429;
    public static int activity_account_migrate = 2131558430;
    public static int activity_add_contact = 2131558431;
    public static int activity_add_contact_new = 2131558432;
    public static int activity_beepay = 2131558433;
    public static int activity_beepay_new = 2131558434;
    public static int activity_beepay_settings = 2131558435;
    public static int activity_benchmark = 2131558436;
    public static int activity_boarding = 2131558437;
    public static int activity_boarding_account = 2131558438;
    public static int activity_boarding_welcome = 2131558439;
    public static int activity_boot = 2131558440;
    public static int activity_bp_balance_detail = 2131558441;
    public static int activity_bp_biometric_enable = 2131558442;
    public static int activity_bp_deposit = 2131558443;
    public static int activity_bp_pin_reset = 2131558444;
    public static int activity_bp_pin_verify = 2131558445;
    public static int activity_bp_scan_login = 2131558446;
    public static int activity_bp_task_detail = 2131558447;
    public static int activity_bp_trans_detail = 2131558448;
    public static int activity_bp_withdraw = 2131558449;
    public static int activity_camera = 2131558450;
    public static int activity_capture = 2131558451;
    public static int activity_chat = 2131558452;
    public static int activity_choose_contact_user = 2131558453;
    public static int activity_connections = 2131558454;
    public static int activity_create_feed_universe = 2131558455;
    public static int activity_create_space = 2131558456;
    public static int activity_debug = 2131558457;
    public static int activity_debug_biometric = 2131558458;
    public static int activity_debug_bottom_sheet = 2131558459;
    public static int activity_debug_download_state = 2131558460;
    public static int activity_debug_notification = 2131558461;
    public static int activity_debug_open_graph = 2131558462;
    public static int activity_debug_player = 2131558463;
    public static int activity_debug_player2 = 2131558464;
    public static int activity_debug_share = 2131558465;
    public static int activity_debug_skin = 2131558466;
    public static int activity_debug_translate = 2131558467;
    public static int activity_diagnosis = 2131558468;
    public static int activity_edit_profile = 2131558469;
    public static int activity_edit_sharing_content = 2131558470;
    public static int activity_episode_player = 2131558471;
    public static int activity_feed_detail = 2131558472;
    public static int activity_feed_edit_profile = 2131558473;
    public static int activity_feed_notifications = 2131558474;
    public static int activity_feed_profile = 2131558475;
    public static int activity_file_detail = 2131558476;
    public static int activity_greetings = 2131558477;
    public static int activity_group_list = 2131558478;
    public static int activity_invite = 2131558479;
    public static int activity_invite_web = 2131558480;
    public static int activity_join_universe = 2131558481;
    public static int activity_layout_image_crop = 2131558482;
    public static int activity_link_share_space = 2131558483;
    public static int activity_login_new = 2131558484;
    /**
     * Within the unbroken activity_ run, a field's value is 2131558428 plus its position counted
     * from zero at activity_about; activity_main sits 57 places down, so 2131558428 + 57 =
     * 2131558485.
     */
    public static int activity_main = 2131558485;
    public static int activity_map_detail = 2131558486;
    public static int activity_map_search = 2131558487;
    public static int activity_media_data = 2131558488;
    public static int activity_mnemonic_backup = 2131558489;
    public static int activity_mnemonic_login = 2131558490;
    public static int activity_my_devices = 2131558491;
    public static int activity_my_files = 2131558492;
    public static int activity_new_post = 2131558493;
    public static int activity_notification = 2131558494;
    public static int activity_picture_preview = 2131558495;
    public static int activity_picture_selector = 2131558496;
    public static int activity_picture_wechat_style_preview = 2131558497;
    public static int activity_privacy = 2131558498;
    public static int activity_profile = 2131558499;
    public static int activity_profile_group = 2131558500;
    public static int activity_register = 2131558501;
    public static int activity_reset_password_new = 2131558502;
    public static int activity_route = 2131558503;
    /**
     * The fields are neither final nor volatile, so a value assigned on one thread need not become
     * visible on another without separate synchronization; a reader that no assignment has touched
     * sees the initializer shown.
     */
    public static int activity_set_display_name = 2131558504;
    public static int activity_setting = 2131558505;
    public static int activity_setting_reset_password_new = 2131558506;
    public static int activity_social_preference = 2131558507;
    public static int activity_space_block_list = 2131558508;
    public static int activity_space_info = 2131558509;
    public static int activity_space_info_edit = 2131558510;
    public static int activity_system_status = 2131558511;
    public static int activity_task_space_enable = 2131558512;
    public static int activity_theme_setting = 2131558513;
    public static int activity_under_the_hood = 2131558514;
    public static int activity_universe_create_entrance = 2131558515;
    public static int activity_universe_list = 2131558516;
    public static int activity_version = 2131558517;
    public static int activity_voip = 2131558518;
    public static int activity_web_view = 2131558519;
    /**
     * bottom_sheet_webview and bsdialog_dis_msg_setting carry on the activity_ numbering with no
     * gap, at 2131558520 and 2131558521.
     */
    public static int bottom_sheet_webview = 2131558520;
    public static int bsdialog_dis_msg_setting = 2131558521;
    /**
     * Values jump here from 2131558521 to 2131558532, so no field in this class holds the ten
     * numbers 2131558522 through 2131558531. Every field holds a number that no other field holds,
     * and a new field must keep that, since code holding only the int could not tell two names
     * with one number apart.
     */
    public static int cus_audio_recorder_view = 2131558532;
    public static int cus_beepay_balance_view = 2131558533;
    public static int cus_beepay_copy_address_view = 2131558534;
    public static int cus_beepay_number_keyboard = 2131558535;
    public static int cus_beepay_trans_detail_view = 2131558536;
    public static int cus_beepay_trans_header_new_view = 2131558537;
    public static int cus_beepay_trans_header_view = 2131558538;
    public static int cus_beepay_trans_state_view = 2131558539;
    public static int cus_beepay_transaction_list = 2131558540;
    /**
     * 2131558541 is skipped between cus_beepay_transaction_list and this field, so the cus_ group
     * is not one unbroken sequence.
     */
    public static int cus_chat_file_uploading = 2131558542;
    public static int cus_chat_input_link_preview = 2131558543;
    public static int cus_chat_input_quote = 2131558544;
    public static int cus_chat_net_bar_view = 2131558545;
    public static int cus_chat_title_bar_view = 2131558546;
    public static int cus_common_bar = 2131558547;
    public static int cus_common_button = 2131558548;
    public static int cus_common_default_view = 2131558549;
    public static int cus_common_title_bar = 2131558550;
    public static int cus_community_share_qr_view = 2131558551;
    public static int cus_dis_msg_setting_item = 2131558552;
    public static int cus_exo_player_control_view = 2131558553;
    public static int cus_feed_child_comment_names_view = 2131558554;
    public static int cus_feed_follow_button = 2131558555;
    public static int cus_language_download = 2131558556;
    public static int cus_layout_webview = 2131558557;
    public static int cus_login_button = 2131558558;
    public static int cus_mne_list_default_view = 2131558559;
    public static int cus_mne_list_view = 2131558560;
    public static int cus_net_work_error = 2131558561;
    public static int cus_picture_bottom_bar = 2131558562;
    public static int cus_picture_new_bottom_bar = 2131558563;
    public static int cus_picture_new_title_bar = 2131558564;
    public static int cus_picture_title_bar = 2131558565;
    public static int cus_pop_layout_float_menu = 2131558566;
    public static int cus_profile_name_gender_new_view = 2131558567;
    public static int cus_profile_name_gender_view = 2131558568;
    public static int cus_push_mode_setting_view = 2131558569;
    public static int cus_push_voip_notification_banner = 2131558570;
    public static int cus_push_voip_notification_small_banner = 2131558571;
    public static int cus_push_voip_notification_small_banner_new = 2131558572;
    public static int cus_rtc_accept_btn_view = 2131558573;
    public static int cus_rtc_common_toggle_btn_view = 2131558574;
    public static int cus_rtc_decline_btn_view = 2131558575;
    public static int cus_rtc_hangleup_btn_view = 2131558576;
    public static int cus_rtc_mute_btn_view = 2131558577;
    public static int cus_rtc_profile_call_btn = 2131558578;
    public static int cus_rtc_profile_msg_btn = 2131558579;
    public static int cus_rtc_speaker_btn_view = 2131558580;
    public static int cus_rtc_state_view = 2131558581;
    public static int cus_rtc_voip_pip_renderer_container = 2131558582;
    public static int cus_self_share_qr_view = 2131558583;
    public static int cus_space_block_list = 2131558584;
    public static int cus_title_bar = 2131558585;
    public static int cus_title_follow_button = 2131558586;
    public static int cus_toast = 2131558587;
    public static int cus_view_feed_post_item_forward_card_view = 2131558588;
    public static int cus_view_message_input = 2131558589;
    public static int cus_view_message_link_preview = 2131558590;
    public static int cus_view_message_quote_detail = 2131558591;
    public static int cus_view_msg_item_feed_share = 2131558592;
    public static int cus_view_msg_item_univ_link_share = 2131558593;
    public static int cus_view_space_feed_input_new = 2131558594;
    public static int cus_view_space_feed_list_item_actions_bar = 2131558595;
    public static int cus_voip_float_view_temp = 2131558596;
    /**
     * The cus_ group ends at 2131558596, and default_recycler_view_item picks up at 2131558600,
     * skipping 2131558597 through 2131558599; the load_more field follows at the next number.
     */
    public static int default_recycler_view_item = 2131558600;
    public static int default_recycler_view_load_more = 2131558601;
    /**
     * The dialog_ fields form one unbroken run of 51 values, 2131558617 through 2131558667, which
     * start after a skip of fifteen numbers from 2131558602 to 2131558616.
     */
    public static int dialog_access_photos = 2131558617;
    public static int dialog_alert = 2131558618;
    public static int dialog_beepay_chain_options = 2131558619;
    public static int dialog_beepay_remind_contact = 2131558620;
    public static int dialog_beepay_transfer = 2131558621;
    public static int dialog_beepay_withdraw_pin = 2131558622;
    public static int dialog_beepay_withdraw_pin_new = 2131558623;
    public static int dialog_biometric_prompt = 2131558624;
    public static int dialog_block = 2131558625;
    public static int dialog_block_list = 2131558626;
    public static int dialog_block_new = 2131558627;
    public static int dialog_bp_beeid_prompt = 2131558628;
    public static int dialog_bp_deposit_prompt = 2131558629;
    public static int dialog_bp_withdraw_prompt = 2131558630;
    public static int dialog_chat_info_delete_confirm = 2131558631;
    public static int dialog_chat_media_ae_prompt = 2131558632;
    public static int dialog_comment_click_options = 2131558633;
    public static int dialog_community_policy = 2131558634;
    public static int dialog_compose_container = 2131558635;
    public static int dialog_device_remote_logout = 2131558636;
    public static int dialog_edit_profile = 2131558637;
    public static int dialog_group_profile_setting = 2131558638;
    public static int dialog_link_sharing = 2131558639;
    public static int dialog_login_options = 2131558640;
    public static int dialog_media_setting_prompt = 2131558641;
    public static int dialog_message_text_detail = 2131558642;
    public static int dialog_mne_backup_suggest = 2131558643;
    public static int dialog_multi_items = 2131558644;
    public static int dialog_netwrok_update_critical = 2131558645;
    public static int dialog_password_enter = 2131558646;
    public static int dialog_profile_connect = 2131558647;
    public static int dialog_profile_setting = 2131558648;
    public static int dialog_profile_share = 2131558649;
    public static int dialog_progress_common = 2131558650;
    public static int dialog_progress_logo_sync = 2131558651;
    public static int dialog_push_mode_setting = 2131558652;
    public static int dialog_recorder_audio = 2131558653;
    public static int dialog_register_options = 2131558654;
    public static int dialog_report = 2131558655;
    public static int dialog_space_recent_dialog = 2131558656;
    public static int dialog_sync_msgs_critical = 2131558657;
    public static int dialog_translate = 2131558658;
    public static int dialog_univ_discovery_prompt = 2131558659;
    public static int dialog_universe_msg_invite_dialog = 2131558660;
    public static int dialog_verify_password = 2131558661;
    public static int dialog_version_update = 2131558662;
    public static int dialog_version_update_critical = 2131558663;
    public static int dialog_voip_enabled_prompt = 2131558664;
    public static int dialog_wall_paper = 2131558665;
    public static int dialog_webview_setting = 2131558666;
    public static int dialog_wifi = 2131558667;
    /**
     * float_window_video at 2131558683 follows another skip of fifteen numbers, 2131558668 through
     * 2131558682, after the dialog_ run.
     */
    public static int float_window_video = 2131558683;
    public static int fragment_beepay_active = 2131558684;
    public static int fragment_beepay_balance = 2131558685;
    public static int fragment_boarding_finished = 2131558686;
    public static int fragment_boarding_id = 2131558687;
    public static int fragment_boarding_mne = 2131558688;
    public static int fragment_boarding_name = 2131558689;
    public static int fragment_boarding_passcode = 2131558690;
    public static int fragment_boarding_push_mode = 2131558691;
    public static int fragment_chat = 2131558692;
    public static int fragment_cloud = 2131558693;
    public static int fragment_conn = 2131558694;
    public static int fragment_create_feed_rule_universe = 2131558695;
    public static int fragment_create_feed_universe = 2131558696;
    public static int fragment_create_rule_universe = 2131558697;
    public static int fragment_create_universe = 2131558698;
    public static int fragment_debug_translate = 2131558699;
    public static int fragment_device_detail = 2131558700;
    public static int fragment_downloads_list = 2131558701;
    public static int fragment_file_detail = 2131558702;
    /**
     * 2131558703 is skipped just before this field, so the fragment_ fields form two unbroken
     * stretches: 2131558684 through 2131558702, then 2131558704 through 2131558715.
     */
    public static int fragment_my_devices_list = 2131558704;
    public static int fragment_my_files = 2131558705;
    public static int fragment_personal = 2131558706;
    public static int fragment_qr_login_migrate = 2131558707;
    public static int fragment_qr_login_scan = 2131558708;
    public static int fragment_translate = 2131558709;
    public static int fragment_translate_default = 2131558710;
    public static int fragment_translate_mgr = 2131558711;
    public static int fragment_universe = 2131558712;
    public static int fragment_universe_content_discovery = 2131558713;
    public static int fragment_univese_content_nearby = 2131558714;
    public static int fragment_univese_content_yours = 2131558715;
    /**
     * The item_ fields start at 2131558718 after 2131558716 and 2131558717 are skipped, and they
     * form two unbroken stretches: 2131558718 through 2131558759, then 2131558764 through
     * 2131558839.
     */
    public static int item_activity_greetings_list = 2131558718;
    public static int item_activity_map_search_list = 2131558719;
    public static int item_album_viewer_custom_layout = 2131558720;
    public static int item_beepay_active = 2131558721;
    public static int item_beepay_active_loading = 2131558722;
    public static int item_beepay_main_tab = 2131558723;
    public static int item_boarding_banner_list = 2131558724;
    public static int item_chat_tab_list = 2131558725;
    public static int item_conn_index_contact = 2131558726;
    public static int item_conn_tab_list = 2131558727;
    public static int item_conn_tab_list_footer = 2131558728;
    public static int item_conn_tab_list_greeting_head = 2131558729;
    public static int item_conn_tab_list_head_place_holder = 2131558730;
    public static int item_conn_tab_spaces_list = 2131558731;
    public static int item_debug_imageviewer_image = 2131558732;
    public static int item_feed_child_sticker_comment = 2131558733;
    public static int item_feed_child_text_comment = 2131558734;
    public static int item_feed_child_voice_comment = 2131558735;
    public static int item_feed_comments_title = 2131558736;
    public static int item_feed_load_more_comments = 2131558737;
    public static int item_feed_main_default = 2131558738;
    public static int item_feed_main_info = 2131558739;
    public static int item_feed_parent_sticker_comment = 2131558740;
    public static int item_feed_parent_text_comment = 2131558741;
    public static int item_feed_parent_voice_comment = 2131558742;
    public static int item_feed_post_file = 2131558743;
    public static int item_feed_post_image = 2131558744;
    public static int item_feed_post_music = 2131558745;
    public static int item_feed_post_text = 2131558746;
    public static int item_feed_post_video = 2131558747;
    public static int item_feed_post_voice = 2131558748;
    public static int item_feed_spaces_notifications_list = 2131558749;
    public static int item_feed_spaces_notifications_list_default = 2131558750;
    public static int item_feed_spaces_pop_list = 2131558751;
    public static int item_files_downloads_list = 2131558752;
    public static int item_files_image_downloads_list = 2131558753;
    public static int item_files_music_downloads_list = 2131558754;
    public static int item_files_video_downloads_list = 2131558755;
    public static int item_float_menu = 2131558756;
    public static int item_greetings_date_header = 2131558757;
    public static int item_group_avar_bar = 2131558758;
    public static int item_group_avar_grid = 2131558759;
    /**
     * The numbers 2131558760 through 2131558763 are skipped between item_group_avar_grid and this
     * field.
     */
    public static int item_layout_image_viewer_overlay_actions = 2131558764;
    public static int item_login_user_list = 2131558765;
    public static int item_message_emoji_list = 2131558766;
    public static int item_message_viewer_custom_layout = 2131558767;
    public static int item_mne_auto_complete_pop_list = 2131558768;
    public static int item_mne_back_up_list = 2131558769;
    public static int item_mne_boarding_default_list = 2131558770;
    public static int item_mne_boarding_list = 2131558771;
    public static int item_mne_login_list_new = 2131558772;
    public static int item_msg_empty_net_status_placeholder = 2131558773;
    public static int item_msg_list_date_header = 2131558774;
    public static int item_msg_list_empty_place_holder = 2131558775;
    public static int item_msg_list_group_action = 2131558776;
    /**
     * The seventeen item_msg_list_left_ fields, 2131558777 through 2131558793, are followed by
     * seventeen item_msg_list_right_ fields whose suffixes come in the same order, so each right
     * value is its left partner plus 17; item_msg_list_left_text 2131558789 + 17 = 2131558806,
     * which is item_msg_list_right_text. Any arithmetic that derives one side from the other holds
     * only while both lists keep the same length and order.
     */
    public static int item_msg_list_left_audio = 2131558777;
    public static int item_msg_list_left_beepay_card = 2131558778;
    public static int item_msg_list_left_beepay_card_new = 2131558779;
    public static int item_msg_list_left_episodes_video = 2131558780;
    public static int item_msg_list_left_file = 2131558781;
    public static int item_msg_list_left_image = 2131558782;
    public static int item_msg_list_left_image_mlt = 2131558783;
    public static int item_msg_list_left_link_preview = 2131558784;
    public static int item_msg_list_left_location = 2131558785;
    public static int item_msg_list_left_music = 2131558786;
    public static int item_msg_list_left_quote = 2131558787;
    public static int item_msg_list_left_sticker = 2131558788;
    public static int item_msg_list_left_text = 2131558789;
    public static int item_msg_list_left_univ_feed_share = 2131558790;
    public static int item_msg_list_left_univ_link_share = 2131558791;
    public static int item_msg_list_left_video = 2131558792;
    public static int item_msg_list_left_voip = 2131558793;
    /**
     * The right-side run covers 2131558794 through 2131558810 and ends with
     * item_msg_list_right_voip, matching item_msg_list_left_voip at 2131558793.
     */
    public static int item_msg_list_right_audio = 2131558794;
    public static int item_msg_list_right_beepay_card = 2131558795;
    public static int item_msg_list_right_beepay_card_new = 2131558796;
    public static int item_msg_list_right_episodes_video = 2131558797;
    public static int item_msg_list_right_file = 2131558798;
    public static int item_msg_list_right_image = 2131558799;
    public static int item_msg_list_right_image_mlt = 2131558800;
    public static int item_msg_list_right_link_preview = 2131558801;
    public static int item_msg_list_right_location = 2131558802;
    public static int item_msg_list_right_music = 2131558803;
    public static int item_msg_list_right_quote = 2131558804;
    public static int item_msg_list_right_sticker = 2131558805;
    public static int item_msg_list_right_text = 2131558806;
    public static int item_msg_list_right_univ_feed_share = 2131558807;
    public static int item_msg_list_right_univ_link_share = 2131558808;
    public static int item_msg_list_right_video = 2131558809;
    public static int item_msg_list_right_voip = 2131558810;
    public static int item_msg_list_universe_action_announce_new = 2131558811;
    public static int item_msg_list_universe_action_created_new = 2131558812;
    public static int item_msg_list_unsupported_header = 2131558813;
    public static int item_my_devices_list = 2131558814;
    public static int item_picture_album_folder = 2131558815;
    public static int item_picture_camera = 2131558816;
    public static int item_picture_image_grid = 2131558817;
    public static int item_profile_activity_greetings_list = 2131558818;
    public static int item_share_list = 2131558819;
    public static int item_space_avar_bar = 2131558820;
    public static int item_system_status_list = 2131558821;
    public static int item_translate_mgr_all = 2131558822;
    public static int item_translate_mgr_download = 2131558823;
    public static int item_univ_discovery_list_bottom = 2131558824;
    public static int item_univ_discovery_list_feed = 2131558825;
    public static int item_univ_discovery_list_space = 2131558826;
    public static int item_univ_join_hot_list = 2131558827;
    public static int item_universe_content_tab = 2131558828;
    public static int item_universe_nearby_tab = 2131558829;
    public static int item_universe_yours_tab_list = 2131558830;
    public static int item_video_custom_layout = 2131558831;
    public static int item_video_episode = 2131558832;
    public static int item_video_quality = 2131558833;
    /**
     * The layout_ fields go straight on from the item_ run, 2131558834 through 2131558839, with no
     * skip between the groups.
     */
    public static int layout_common_profile_new = 2131558834;
    public static int layout_feed_profile_wallpaper_bg = 2131558835;
    public static int layout_hvs_processing_bubble = 2131558836;
    public static int layout_mlt_download_bubble = 2131558837;
    public static int layout_pdf = 2131558838;
    public static int layout_webview = 2131558839;
    /**
     * The pop_ run starts after the widest skip in the class, 112 numbers from 2131558840 through
     * 2131558951, and is then unbroken: 21 fields from 2131558952 through 2131558972.
     */
    public static int pop_avatar_delete = 2131558952;
    public static int pop_beepay_pin_reset = 2131558953;
    public static int pop_bp_tranfer_options_pop = 2131558954;
    public static int pop_copy_beeid = 2131558955;
    public static int pop_copy_uid = 2131558956;
    public static int pop_download_setting = 2131558957;
    public static int pop_feed_notifications = 2131558958;
    public static int pop_feed_post_detail_member = 2131558959;
    public static int pop_feed_post_detail_owner = 2131558960;
    public static int pop_item_feed_post_setting = 2131558961;
    public static int pop_keyboard = 2131558962;
    public static int pop_mention_contact = 2131558963;
    public static int pop_message_avatar = 2131558964;
    public static int pop_mne_auto_complete = 2131558965;
    public static int pop_net_status = 2131558966;
    public static int pop_title_cross_new = 2131558967;
    public static int pop_title_feed_profile_dismissed = 2131558968;
    public static int pop_title_feed_profile_member = 2131558969;
    public static int pop_title_feed_profile_owner = 2131558970;
    public static int pop_title_universe_cross_new = 2131558971;
    public static int pop_translate_downloaded_list = 2131558972;
    /**
     * The video_ fields are not contiguous: 2131558990 and 2131558991, then 2131558997,
     * 2131558999, 2131559000, 2131559001 and 2131559003. Before them, 2131558973 through
     * 2131558989 are skipped after the pop_ run.
     */
    public static int video_episodes_wm_dialog = 2131558990;
    public static int video_info_wm_dialog = 2131558991;
    /**
     * The numbers 2131558992 through 2131558996 are skipped before this field.
     */
    public static int video_layout_wm = 2131558997;
    /**
     * 2131558998 is skipped between video_layout_wm and this field.
     */
    public static int video_quality_wm_dialog = 2131558999;
    public static int video_seek_touch_layout = 2131559000;
    public static int video_track_wm_dialog = 2131559001;
    /**
     * 2131559002 is skipped between video_track_wm_dialog and this field.
     */
    public static int video_volume_wm_dialog = 2131559003;
    /**
     * The view_stub_ fields run unbroken through 2131559004 to 2131559010, seven values, and are
     * the last group kept in alphabetical order.
     */
    public static int view_stub_activity_message_bottom_blocked = 2131559004;
    public static int view_stub_activity_message_bottom_link_preview = 2131559005;
    public static int view_stub_activity_message_bottom_multi = 2131559006;
    public static int view_stub_activity_message_bottom_quote = 2131559007;
    public static int view_stub_chat_input_avatar_hint = 2131559008;
    public static int view_stub_network_status_bar = 2131559009;
    public static int view_stub_sync_messages = 2131559010;
    /**
     * A closing run of eleven fields starts here and goes on from 2131559010 with no skip, up to
     * 2131559021. The run is alphabetical within itself but sits apart from the prefix groups
     * above, so a search of the activity_, cus_ or item_ groups alone will not find these fields.
     * Each is a separate field with a value of its own, even where its name differs from an
     * earlier one only by a suffix.
     */
    public static int activity_chat_info = 2131559011;
    public static int activity_code = 2131559012;
    public static int activity_code_migrate = 2131559013;
    /**
     * activity_login holds 2131559014 and activity_login_new, in the activity_ run, holds
     * 2131558484, which is 530 lower; the two names are distinct fields with distinct values.
     */
    public static int activity_login = 2131559014;
    public static int activity_message = 2131559015;
    /**
     * activity_mnemonic_login_new holds 2131559016, while activity_mnemonic_login above holds
     * 2131558490; here the name with the _new suffix has the higher number, 526 apart.
     */
    public static int activity_mnemonic_login_new = 2131559016;
    public static int activity_options = 2131559017;
    /**
     * activity_reset_password at 2131559018 sits 516 above activity_reset_password_new at
     * 2131558502.
     */
    public static int activity_reset_password = 2131559018;
    /**
     * cus_camera_view at 2131559019 lies well past the cus_ group, which otherwise spans
     * 2131558532 through 2131558596.
     */
    public static int cus_camera_view = 2131559019;
    /**
     * item_index_contact at 2131559020 is a different field from item_conn_index_contact at
     * 2131558726, with a different number.
     */
    public static int item_index_contact = 2131559020;
    /**
     * This last field holds the largest value in the class, 2131559021; a field appended below it
     * keeps the strictly ascending order only if its number is larger.
     */
    public static int item_photo_custom_layout = 2131559021;
}
