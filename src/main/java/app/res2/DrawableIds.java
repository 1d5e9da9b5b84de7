/*
 * Holds a table of integer identifiers, one per name, in a single abstract class. Every member is
 * a public static int field with a literal initial value, and there are no methods. Callers
 * therefore read the fields directly. None of the fields is final, so each read fetches the
 * current value at run time, and an assignment made anywhere replaces that value for every later
 * reader loaded by the same class loader. Read from top to bottom, the values rise all the way
 * through, with gaps where no field takes a value.
 */
package app.res2;

/**
 * The class is abstract and declares no constructor, so it cannot be created with new; a subclass
 * could be, but that adds nothing because static fields belong to the class and not to an
 * instance. Because no field is a compile-time constant, the compiler does not copy the values
 * into reading code. The first read of any field triggers class initialisation, which assigns all
 * the literals in textual order. A later assignment from another thread has no visibility
 * guarantee under the Java memory model without outside synchronisation.
 */
public abstract class DrawableIds {
    /**
     * This is the lowest value in the table. The next field starts at 2131231080, so the 198
     * values 2131230882 through 2131231079 belong to no field here. All values sit near the top of
     * the int range, below Integer.MAX_VALUE of 2147483647. Subtracting two of them is fine, for
     * example 2131231080 - 2131230881 = 199. Adding two of them overflows and wraps to a negative
     * int, so compare or subtract them and never sum them.
     */
    public static int anim_rotate_black_media_progress = 2131230881;
    /**
     * The eight ic_about_ fields take consecutive values from 2131231080 to 2131231087. Within the
     * run, a field's offset from the first gives its position, for example ic_about_terms
     * 2131231084 - 2131231080 = 4. The offset only holds while the initial values stand, because
     * each field can be reassigned on its own.
     */
    public static int ic_about_credits = 2131231080;
    public static int ic_about_email = 2131231081;
    public static int ic_about_frequent = 2131231082;
    public static int ic_about_logo = 2131231083;
    public static int ic_about_terms = 2131231084;
    public static int ic_about_twitter = 2131231085;
    public static int ic_about_us = 2131231086;
    public static int ic_about_version = 2131231087;
    /**
     * Continues directly after ic_about_version at 2131231087 with no gap. ic_add_circle and the
     * four ic_add_contact fields run from 2131231088 to 2131231092.
     */
    public static int ic_add_circle = 2131231088;
    public static int ic_add_contact = 2131231089;
    public static int ic_add_contact_bottom_bg = 2131231090;
    public static int ic_add_contact_top = 2131231091;
    public static int ic_add_contact_top_bg = 2131231092;
    /**
     * The values 2131231093 to 2131231095 are skipped, so a lookup of those three numbers matches
     * no field in this table.
     */
    public static int ic_album_preview_send = 2131231096;
    public static int ic_anno = 2131231097;
    public static int ic_arrow_down_small = 2131231101;
    public static int ic_arrow_down_small_gray = 2131231102;
    public static int ic_arrow_down_small_white = 2131231103;
    public static int ic_arrow_down_tiny = 2131231104;
    public static int ic_arrow_down_tiny_dark = 2131231105;
    public static int ic_arrow_left_always_dark = 2131231106;
    public static int ic_arrow_left_gray = 2131231107;
    public static int ic_arrow_left_map = 2131231108;
    public static int ic_arrow_left_new = 2131231109;
    public static int ic_arrow_left_new_white = 2131231110;
    public static int ic_arrow_left_tiny = 2131231111;
    public static int ic_arrow_right = 2131231112;
    public static int ic_arrow_right_3 = 2131231113;
    public static int ic_arrow_right_black = 2131231114;
    public static int ic_arrow_right_gray = 2131231115;
    /**
     * 2131231116 is unused. The close pair takes 2131231117 for the selected name and 2131231118
     * for the unselected one, so unselected is selected plus one while the initial values stand.
     */
    public static int ic_audio_close_selected = 2131231117;
    public static int ic_audio_close_unselected = 2131231118;
    /**
     * The ic_beepay_ block has twenty-three fields with consecutive values from 2131231122 to
     * 2131231144. The four currency-suffixed names within it (btc 2131231126, eth 2131231129, usdc
     * 2131231142, usdt 2131231143) are not adjacent, so no fixed offset links them.
     */
    public static int ic_beepay_active_default = 2131231122;
    public static int ic_beepay_balance_item_arrow_right = 2131231123;
    public static int ic_beepay_banner = 2131231124;
    public static int ic_beepay_banner_shadow = 2131231125;
    public static int ic_beepay_btc = 2131231126;
    public static int ic_beepay_deposit = 2131231127;
    public static int ic_beepay_deposit_bg = 2131231128;
    public static int ic_beepay_eth = 2131231129;
    public static int ic_beepay_keyboard_delete = 2131231130;
    public static int ic_beepay_logo = 2131231131;
    public static int ic_beepay_logo_circle = 2131231132;
    public static int ic_beepay_payment = 2131231133;
    public static int ic_beepay_setting = 2131231134;
    public static int ic_beepay_success = 2131231135;
    public static int ic_beepay_task_bg = 2131231136;
    public static int ic_beepay_task_check = 2131231137;
    public static int ic_beepay_task_float1 = 2131231138;
    public static int ic_beepay_task_float2 = 2131231139;
    public static int ic_beepay_task_hand = 2131231140;
    public static int ic_beepay_transfer = 2131231141;
    public static int ic_beepay_usdc = 2131231142;
    public static int ic_beepay_usdt = 2131231143;
    public static int ic_beepay_withdraw = 2131231144;
    /**
     * The run from here to ic_browser is unbroken: twenty-nine fields, 2131231145 through
     * 2131231173, so ic_browser minus this field gives 28.
     */
    public static int ic_biometric_dialog_top = 2131231145;
    public static int ic_block = 2131231146;
    public static int ic_block_black = 2131231147;
    public static int ic_boarding_banner_bg_0 = 2131231148;
    public static int ic_boarding_banner_bg_1 = 2131231149;
    public static int ic_boarding_banner_bg_2 = 2131231150;
    public static int ic_boarding_banner_bg_3 = 2131231151;
    public static int ic_boarding_id_top = 2131231152;
    public static int ic_boarding_key_top = 2131231153;
    public static int ic_boarding_lock_top = 2131231154;
    public static int ic_boarding_mne_bg = 2131231155;
    public static int ic_boarding_mne_tiny_bg = 2131231156;
    public static int ic_boarding_push_robot = 2131231157;
    public static int ic_boarding_push_top = 2131231158;
    public static int ic_boarding_start_bg = 2131231159;
    public static int ic_boarding_start_bg_top = 2131231160;
    public static int ic_boarding_user_top = 2131231161;
    public static int ic_boot_logo = 2131231162;
    public static int ic_boot_logo_with_name = 2131231163;
    public static int ic_bp_balance_detail_bg = 2131231164;
    public static int ic_bp_eye = 2131231165;
    public static int ic_bp_scan_login = 2131231166;
    public static int ic_bp_trans_detail_long_bg = 2131231167;
    public static int ic_bp_trans_detail_payment = 2131231168;
    public static int ic_bp_trans_detail_short_bg = 2131231169;
    public static int ic_bp_transfer_dialog_deposit = 2131231170;
    public static int ic_bp_withdraw_prompt = 2131231171;
    public static int ic_bp_withdraw_result_bg = 2131231172;
    public static int ic_browser = 2131231173;
    /**
     * The value jumps from 2131231173 to 2131231180, leaving the six values 2131231174 to
     * 2131231179 without a field.
     */
    public static int ic_call_profile_dark = 2131231180;
    public static int ic_camera_universe_create = 2131231182;
    public static int ic_chat_mention_red = 2131231183;
    public static int ic_chat_net_orange = 2131231184;
    public static int ic_chat_net_red = 2131231185;
    public static int ic_chat_owner_tag = 2131231186;
    public static int ic_check_all_big = 2131231187;
    public static int ic_check_black = 2131231188;
    public static int ic_check_circle = 2131231189;
    public static int ic_check_gray_circle = 2131231190;
    public static int ic_check_green = 2131231191;
    public static int ic_check_map_search = 2131231192;
    public static int ic_check_white = 2131231193;
    /**
     * Small gaps begin here. 2131231194 is skipped before ic_clear, 2131231196 before ic_clip, and
     * 2131231198 before ic_close. After ic_close_white_only, 2131231207 is skipped as well.
     */
    public static int ic_clear = 2131231195;
    public static int ic_clip = 2131231197;
    public static int ic_close = 2131231199;
    public static int ic_close_always_dark = 2131231200;
    public static int ic_close_bold = 2131231201;
    public static int ic_close_new_post = 2131231202;
    public static int ic_close_new_post_gray = 2131231203;
    public static int ic_close_version_update = 2131231204;
    public static int ic_close_voip_dialog_blue = 2131231205;
    public static int ic_close_white_only = 2131231206;
    public static int ic_cloud_beta = 2131231208;
    public static int ic_common_audio_normal_black = 2131231209;
    public static int ic_common_audio_playing_black = 2131231210;
    public static int ic_common_blue_check = 2131231211;
    public static int ic_common_browser_black = 2131231212;
    public static int ic_common_check_blue = 2131231213;
    public static int ic_common_frame_white_back = 2131231214;
    public static int ic_common_gray_back = 2131231215;
    public static int ic_common_gray_cross = 2131231216;
    public static int ic_common_left_gray_arrow = 2131231217;
    /**
     * 2131231218 and 2131231219 are skipped, so ic_common_left_gray_arrow at 2131231217 and
     * ic_common_micro_white at 2131231220 are not adjacent numbers despite being adjacent lines.
     */
    public static int ic_common_micro_white = 2131231220;
    public static int ic_common_msg_multi_black_check = 2131231221;
    public static int ic_common_msg_multi_uncheck_white = 2131231222;
    public static int ic_common_notification_logo_3 = 2131231223;
    public static int ic_common_pause_black = 2131231224;
    public static int ic_common_pause_white = 2131231225;
    public static int ic_common_refresh_black = 2131231226;
    public static int ic_common_register_circle_checked = 2131231227;
    public static int ic_common_register_circle_uncheck_gray = 2131231228;
    public static int ic_common_right_gray_arrow = 2131231229;
    public static int ic_common_setting_three_lines_black = 2131231230;
    public static int ic_common_share_black = 2131231231;
    public static int ic_common_share_white_new = 2131231232;
    public static int ic_common_star_square = 2131231233;
    public static int ic_common_warning_black_circle = 2131231234;
    public static int ic_common_warning_blue = 2131231235;
    public static int ic_common_warning_blue_circle = 2131231236;
    public static int ic_common_warning_gray = 2131231237;
    public static int ic_common_warning_red = 2131231238;
    public static int ic_common_warning_white = 2131231239;
    public static int ic_common_warning_white_circle = 2131231240;
    public static int ic_community_hide = 2131231241;
    public static int ic_community_policy_dialog_triangle = 2131231242;
    public static int ic_conn_groups = 2131231243;
    public static int ic_copy_blue = 2131231244;
    public static int ic_copy_bp_address = 2131231245;
    public static int ic_create_universe = 2131231246;
    public static int ic_cross = 2131231247;
    public static int ic_cross_white = 2131231248;
    public static int ic_cross_white_only = 2131231249;
    public static int ic_d_payment = 2131231250;
    public static int ic_d_payment_gray = 2131231251;
    public static int ic_d_payment_white = 2131231252;
    public static int ic_default_secret_group = 2131231253;
    public static int ic_default_view_contacts = 2131231254;
    public static int ic_default_view_mail_box = 2131231255;
    public static int ic_default_view_msg = 2131231256;
    public static int ic_default_view_pencil = 2131231257;
    public static int ic_default_view_search = 2131231258;
    public static int ic_default_view_space = 2131231259;
    public static int ic_delete_language = 2131231260;
    public static int ic_delete_login = 2131231261;
    public static int ic_desc = 2131231262;
    /**
     * Each ic_device_ base name and its _big partner hold adjacent values with _big one higher:
     * laptop 2131231263/2131231264, pc 2131231265/2131231266, phone 2131231267/2131231268, and
     * tablet 2131231269/2131231270.
     */
    public static int ic_device_laptop = 2131231263;
    public static int ic_device_laptop_big = 2131231264;
    public static int ic_device_pc = 2131231265;
    public static int ic_device_pc_big = 2131231266;
    public static int ic_device_phone = 2131231267;
    public static int ic_device_phone_big = 2131231268;
    public static int ic_device_tablet = 2131231269;
    public static int ic_device_tablet_big = 2131231270;
    public static int ic_devices = 2131231271;
    public static int ic_devices_remote_logout = 2131231272;
    public static int ic_devices_remote_logout_error = 2131231273;
    /**
     * 2131231274 and 2131231275 are skipped after ic_devices_remote_logout_error at 2131231273.
     */
    public static int ic_dialog_verify_password = 2131231276;
    public static int ic_dis_msg_bar = 2131231277;
    public static int ic_dis_msg_burn_top = 2131231278;
    public static int ic_dis_msg_item = 2131231279;
    public static int ic_discovery_list_feed_desc = 2131231280;
    public static int ic_discovery_list_space_desc = 2131231281;
    public static int ic_doc = 2131231282;
    public static int ic_docx = 2131231283;
    public static int ic_download = 2131231284;
    public static int ic_download_language_arrow = 2131231285;
    public static int ic_download_language_arrow_white = 2131231286;
    public static int ic_edit_big = 2131231287;
    public static int ic_edit_feed_bg_blue = 2131231288;
    public static int ic_edit_feed_bg_white = 2131231289;
    public static int ic_edit_name = 2131231290;
    public static int ic_edit_name_white = 2131231291;
    public static int ic_edit_profile_pen = 2131231292;
    public static int ic_edit_profile_pen_black = 2131231293;
    public static int ic_exchange = 2131231294;
    public static int ic_explore_universe = 2131231295;
    public static int ic_eye = 2131231296;
    public static int ic_face_id = 2131231297;
    public static int ic_false = 2131231298;
    public static int ic_feed_detail_comment = 2131231299;
    public static int ic_feed_detail_like = 2131231300;
    public static int ic_feed_detail_liked = 2131231301;
    public static int ic_feed_detail_quote_arrow = 2131231302;
    public static int ic_feed_like_dark = 2131231303;
    public static int ic_feed_main_info_born = 2131231304;
    public static int ic_feed_main_info_creator = 2131231305;
    public static int ic_feed_noti_clear = 2131231306;
    public static int ic_feed_noti_comment = 2131231307;
    public static int ic_feed_noti_edit = 2131231308;
    public static int ic_feed_noti_like = 2131231309;
    public static int ic_feed_pop_follow = 2131231310;
    public static int ic_feed_pop_unfollow = 2131231311;
    public static int ic_feed_profile_new_post_frame = 2131231312;
    public static int ic_feed_rule_posts_disappear = 2131231313;
    public static int ic_file_arrow_black = 2131231314;
    public static int ic_file_arrow_black_new = 2131231315;
    public static int ic_file_arrow_white_new = 2131231316;
    public static int ic_file_black_circle_progress_new = 2131231317;
    public static int ic_file_download_arrow_just_white = 2131231318;
    public static int ic_file_download_blue = 2131231319;
    public static int ic_file_download_default = 2131231320;
    public static int ic_file_download_white = 2131231321;
    public static int ic_file_pending_new = 2131231322;
    public static int ic_file_share_default = 2131231323;
    public static int ic_file_up_arrow_black = 2131231324;
    public static int ic_file_up_arrow_white = 2131231325;
    /**
     * 2131231326 to 2131231328 are skipped, so ic_float_card_gradient at 2131231329 is four above
     * ic_file_up_arrow_white.
     */
    public static int ic_float_card_gradient = 2131231329;
    public static int ic_forward_feed_dark = 2131231330;
    public static int ic_forward_feed_detail_gray = 2131231331;
    public static int ic_gender_female = 2131231332;
    public static int ic_gender_male = 2131231333;
    public static int ic_gray_warning = 2131231334;
    public static int ic_group = 2131231335;
    /**
     * The value jumps from ic_group at 2131231335 to 2131231368, so 2131231336 through 2131231367,
     * thirty-two values, have no field in this table.
     */
    public static int ic_group_invite_gray = 2131231368;
    public static int ic_group_remove_gray = 2131231369;
    public static int ic_groups = 2131231370;
    public static int ic_info_blue = 2131231371;
    public static int ic_info_gray = 2131231372;
    public static int ic_info_white_only = 2131231373;
    public static int ic_input_camera = 2131231374;
    public static int ic_input_camera_gray = 2131231375;
    public static int ic_input_files = 2131231376;
    public static int ic_input_files_gray = 2131231377;
    public static int ic_input_location = 2131231378;
    public static int ic_input_location_gray = 2131231379;
    public static int ic_input_photo = 2131231380;
    public static int ic_input_photo_gray = 2131231381;
    public static int ic_input_video_call = 2131231382;
    public static int ic_input_voice_call = 2131231383;
    public static int ic_invite_bg = 2131231384;
    public static int ic_invite_download = 2131231385;
    public static int ic_invite_friends = 2131231386;
    public static int ic_invite_friends_yellow = 2131231387;
    public static int ic_invite_link = 2131231388;
    public static int ic_item_discovery_default = 2131231389;
    public static int ic_item_space_default = 2131231390;
    public static int ic_language = 2131231392;
    public static int ic_launcher_background = 2131231393;
    public static int ic_launcher_foreground = 2131231394;
    /**
     * The four left frames are consecutive from 2131231395, so frame n equals 2131231395 + (n -
     * 1). For example, frame_3 = 2131231395 + 2 = 2131231397. The right frames below follow the
     * same rule from 2131231676.
     */
    public static int ic_left_audio_play_frame_1 = 2131231395;
    public static int ic_left_audio_play_frame_2 = 2131231396;
    public static int ic_left_audio_play_frame_3 = 2131231397;
    public static int ic_left_audio_play_frame_4 = 2131231398;
    public static int ic_link = 2131231399;
    public static int ic_linkable = 2131231400;
    public static int ic_list_left_audio_play = 2131231401;
    public static int ic_list_right_audio_play = 2131231402;
    public static int ic_location = 2131231403;
    public static int ic_lock_login = 2131231404;
    public static int ic_lock_pin_reset = 2131231405;
    public static int ic_login_new_selected_arrow = 2131231406;
    public static int ic_login_new_unselected_arrow = 2131231407;
    public static int ic_logo = 2131231408;
    public static int ic_logo_circle_border = 2131231409;
    public static int ic_logo_stroke = 2131231410;
    /**
     * The chat, cloud, conn, pers and univ tab names each pair with a _gray name one higher, for
     * example chat 2131231414 and gray 2131231415. ic_main_conn_top at 2131231420 sits between the
     * conn and pers pairs, so the pers pair starts at 2131231421, not 2131231420.
     */
    public static int ic_main_chat_tab = 2131231414;
    public static int ic_main_chat_tab_gray = 2131231415;
    public static int ic_main_cloud_tab = 2131231416;
    public static int ic_main_cloud_tab_gray = 2131231417;
    public static int ic_main_conn_tab = 2131231418;
    public static int ic_main_conn_tab_gray = 2131231419;
    public static int ic_main_conn_top = 2131231420;
    public static int ic_main_pers_tab = 2131231421;
    public static int ic_main_pers_tab_gray = 2131231422;
    public static int ic_main_univ_tab = 2131231423;
    public static int ic_main_univ_tab_gray = 2131231424;
    public static int ic_map_detail_desc_pin = 2131231425;
    public static int ic_map_lication_pin_circle = 2131231426;
    public static int ic_map_location_pin = 2131231427;
    public static int ic_map_search_gray = 2131231428;
    public static int ic_map_target = 2131231429;
    public static int ic_media_data_setting = 2131231430;
    /**
     * Values skip twice here. 2131231431 and 2131231432 have no field before ic_media_pause_white,
     * and 2131231435 and 2131231436 have none before ic_media_play_white. After that, 2131231438
     * and 2131231439 are skipped before ic_mention.
     */
    public static int ic_media_pause_white = 2131231433;
    public static int ic_media_play_black = 2131231434;
    public static int ic_media_play_white = 2131231437;
    public static int ic_mention = 2131231440;
    public static int ic_mention_everyone = 2131231441;
    public static int ic_mention_pop_close = 2131231442;
    public static int ic_message_payment_gradient = 2131231443;
    /**
     * The value jumps from 2131231443 to 2131231575, so the 131 values 2131231444 through
     * 2131231574 have no field here.
     */
    public static int ic_msg_anno = 2131231575;
    public static int ic_msg_audio = 2131231576;
    public static int ic_msg_audio_gray = 2131231577;
    public static int ic_msg_cloud_mark = 2131231578;
    public static int ic_msg_delete = 2131231579;
    public static int ic_msg_delete_gray = 2131231580;
    public static int ic_msg_emoji = 2131231581;
    public static int ic_msg_forward = 2131231582;
    public static int ic_msg_forward_gray = 2131231583;
    public static int ic_msg_keyboard = 2131231584;
    public static int ic_msg_payment_btc_card_bg = 2131231585;
    public static int ic_msg_payment_eth_card_bg = 2131231586;
    public static int ic_msg_payment_usdc_card_bg = 2131231587;
    public static int ic_msg_payment_usdt_card_bg = 2131231588;
    public static int ic_msg_send = 2131231589;
    public static int ic_msg_send_disable = 2131231590;
    public static int ic_msg_tools = 2131231591;
    /**
     * 2131231592 to 2131231595 are skipped before this field. 2131231600 to 2131231603 are skipped
     * again before ic_net_work_error at 2131231604.
     */
    public static int ic_music_icon_small_new = 2131231596;
    public static int ic_music_icon_tiny_new = 2131231597;
    public static int ic_mute_bar = 2131231598;
    public static int ic_mute_item_list = 2131231599;
    public static int ic_net_work_error = 2131231604;
    public static int ic_network_update_top_bg_critical = 2131231605;
    public static int ic_new_post = 2131231606;
    public static int ic_notification = 2131231607;
    public static int ic_notification_space_tab = 2131231608;
    public static int ic_nsfw_disable_tag = 2131231609;
    public static int ic_nsfw_enable_tag = 2131231610;
    public static int ic_nsfw_tag_disco = 2131231611;
    public static int ic_op_addsticker = 2131231612;
    public static int ic_op_copy = 2131231613;
    public static int ic_op_delete = 2131231614;
    public static int ic_op_forward = 2131231615;
    public static int ic_op_reply = 2131231616;
    public static int ic_op_save_to_cloud = 2131231617;
    public static int ic_op_select = 2131231618;
    public static int ic_op_select_all = 2131231619;
    public static int ic_op_translate = 2131231620;
    public static int ic_op_unsend = 2131231621;
    public static int ic_pdf = 2131231622;
    public static int ic_per_profile_location_gray = 2131231623;
    public static int ic_pers_folder = 2131231624;
    public static int ic_pers_logout = 2131231625;
    public static int ic_pers_more = 2131231626;
    public static int ic_pers_privacy = 2131231627;
    public static int ic_pers_switch = 2131231628;
    public static int ic_personal_qr = 2131231629;
    /**
     * 2131231630 and 2131231631 are skipped after ic_personal_qr at 2131231629.
     */
    public static int ic_pin_reset = 2131231632;
    /**
     * ic_planet and ic_plannet are separate fields with adjacent values, 2131231633 and
     * 2131231634. Assigning to one leaves the other unchanged, and callers get whichever value
     * belongs to the exact name they read.
     */
    public static int ic_planet = 2131231633;
    public static int ic_plannet = 2131231634;
    public static int ic_player_episodes = 2131231635;
    public static int ic_player_episodes_desc_expand = 2131231636;
    public static int ic_player_episodes_desc_fold = 2131231637;
    public static int ic_player_episodes_pause = 2131231638;
    public static int ic_player_error = 2131231639;
    public static int ic_player_fast_forward = 2131231640;
    public static int ic_player_fhd_1080p = 2131231641;
    public static int ic_player_fsd_480p = 2131231642;
    public static int ic_player_hd_720p = 2131231643;
    public static int ic_player_info = 2131231644;
    public static int ic_player_lock = 2131231645;
    public static int ic_player_mute = 2131231646;
    public static int ic_player_next = 2131231647;
    public static int ic_player_next_disable = 2131231648;
    public static int ic_player_qhd_2k = 2131231649;
    public static int ic_player_rewind = 2131231650;
    public static int ic_player_sd_360p = 2131231651;
    public static int ic_player_subtitles = 2131231652;
    public static int ic_player_uhd_4k = 2131231653;
    public static int ic_player_unlock = 2131231654;
    public static int ic_player_volume = 2131231655;
    public static int ic_ppt = 2131231656;
    public static int ic_pptx = 2131231657;
    public static int ic_privacy_delete = 2131231658;
    public static int ic_privacy_devices = 2131231659;
    public static int ic_privacy_diagnostics = 2131231660;
    public static int ic_privacy_mne = 2131231661;
    public static int ic_privacy_password = 2131231662;
    public static int ic_profile_add_to_group = 2131231663;
    public static int ic_profile_universe = 2131231664;
    public static int ic_protected_mod = 2131231665;
    public static int ic_push_mode_item_fast = 2131231666;
    public static int ic_push_mode_item_slow = 2131231667;
    public static int ic_push_setting_demo_bg = 2131231668;
    public static int ic_qr_blue = 2131231669;
    public static int ic_question = 2131231670;
    public static int ic_quote_close = 2131231671;
    public static int ic_refresh_blue = 2131231672;
    public static int ic_refresh_white = 2131231673;
    public static int ic_register_name = 2131231674;
    public static int ic_register_passcode = 2131231675;
    public static int ic_right_audio_play_frame_1 = 2131231676;
    public static int ic_right_audio_play_frame_2 = 2131231677;
    public static int ic_right_audio_play_frame_3 = 2131231678;
    public static int ic_right_audio_play_frame_4 = 2131231679;
    public static int ic_rtc_call_encrypted = 2131231680;
    public static int ic_rtc_call_entrance_title_dark = 2131231681;
    public static int ic_rtc_call_entrance_title_light = 2131231682;
    /**
     * Each rtc toggle group holds three consecutive values in the order disabled, selected,
     * unselected, so selected is disabled plus one and unselected is disabled plus two. Camera
     * switch is 2131231683/84/85, mute toggle 2131231690/91/92, speaker toggle 2131231696/97/98,
     * and video toggle 2131231700/01/02.
     */
    public static int ic_rtc_camera_switch_disabled_btn = 2131231683;
    public static int ic_rtc_camera_switch_selected_btn = 2131231684;
    public static int ic_rtc_camera_switch_unselected_btn = 2131231685;
    public static int ic_rtc_collapse = 2131231686;
    public static int ic_rtc_decline = 2131231687;
    public static int ic_rtc_mute_dark = 2131231688;
    public static int ic_rtc_mute_light = 2131231689;
    public static int ic_rtc_mute_toggle_disabled_btn = 2131231690;
    public static int ic_rtc_mute_toggle_selected_btn = 2131231691;
    public static int ic_rtc_mute_toggle_unselected_btn = 2131231692;
    public static int ic_rtc_speaker_dark = 2131231693;
    public static int ic_rtc_speaker_gray = 2131231694;
    public static int ic_rtc_speaker_light = 2131231695;
    public static int ic_rtc_speaker_toggle_disabled_btn = 2131231696;
    public static int ic_rtc_speaker_toggle_selected_btn = 2131231697;
    public static int ic_rtc_speaker_toggle_unselected_btn = 2131231698;
    public static int ic_rtc_video_call_encrypted = 2131231699;
    public static int ic_rtc_video_toggle_disabled_btn = 2131231700;
    public static int ic_rtc_video_toggle_selected_btn = 2131231701;
    public static int ic_rtc_video_toggle_unselected_btn = 2131231702;
    public static int ic_scan = 2131231703;
    public static int ic_scan_bp_addr = 2131231704;
    public static int ic_scan_photo = 2131231705;
    public static int ic_scan_qr = 2131231706;
    /**
     * 2131231707 is skipped between ic_scan_qr and this field.
     */
    public static int ic_self_qr_sharing_inner_bg = 2131231708;
    public static int ic_setting_benchmark = 2131231709;
    public static int ic_setting_black_new = 2131231710;
    public static int ic_setting_clear = 2131231711;
    public static int ic_setting_gear = 2131231712;
    public static int ic_setting_report = 2131231713;
    public static int ic_setting_status = 2131231714;
    public static int ic_setting_white_new = 2131231715;
    public static int ic_settings_dots_gray = 2131231716;
    public static int ic_share = 2131231717;
    public static int ic_share_contacts = 2131231718;
    public static int ic_share_copylink = 2131231719;
    public static int ic_share_facebook = 2131231720;
    public static int ic_share_feed_detail_gray = 2131231721;
    public static int ic_share_instagram = 2131231722;
    public static int ic_share_message = 2131231723;
    public static int ic_share_messenger = 2131231724;
    public static int ic_share_more = 2131231725;
    public static int ic_share_post_detail_pop = 2131231726;
    public static int ic_share_save = 2131231727;
    public static int ic_share_snapchat = 2131231728;
    public static int ic_share_telegram = 2131231729;
    public static int ic_share_twitter = 2131231730;
    public static int ic_share_whatapp = 2131231731;
    public static int ic_shield = 2131231732;
    public static int ic_shield_yellow = 2131231733;
    public static int ic_social_pref = 2131231734;
    public static int ic_space_avatar_circle = 2131231735;
    public static int ic_space_block_list = 2131231736;
    public static int ic_space_create_entrance = 2131231737;
    public static int ic_space_my_tab = 2131231738;
    public static int ic_space_private = 2131231739;
    public static int ic_space_public = 2131231740;
    public static int ic_space_qr_sharing_inner_bg = 2131231741;
    public static int ic_space_qr_sharing_rich_text = 2131231742;
    public static int ic_sticker_add = 2131231743;
    public static int ic_sticker_default = 2131231744;
    public static int ic_sticker_placeholder = 2131231745;
    public static int ic_sticker_tab_emoji = 2131231746;
    public static int ic_sticker_tab_emoji_selected = 2131231747;
    public static int ic_sticker_tab_fav = 2131231748;
    public static int ic_sticker_tab_fav_selected = 2131231749;
    public static int ic_sticker_tab_placeholder = 2131231750;
    public static int ic_sticker_tab_wiwi = 2131231751;
    public static int ic_sticker_tab_wiwi_selected = 2131231752;
    public static int ic_sync_msgs_top_bg_critical = 2131231753;
    public static int ic_task_space_enable_bg = 2131231754;
    public static int ic_task_space_enable_ip = 2131231755;
    /**
     * 2131231756 is skipped before ic_theme_dark, and 2131231764 is skipped before
     * ic_univ_disco_refresh further down.
     */
    public static int ic_theme_dark = 2131231757;
    public static int ic_theme_entrance = 2131231758;
    public static int ic_theme_light = 2131231759;
    public static int ic_tip_translate = 2131231760;
    public static int ic_triangle_down_just_dark = 2131231761;
    public static int ic_txt = 2131231762;
    public static int ic_uncheck_circle = 2131231763;
    public static int ic_univ_disco_refresh = 2131231765;
    public static int ic_univ_disco_welcome_fire = 2131231766;
    public static int ic_univ_disco_welcome_msg = 2131231767;
    public static int ic_univ_disco_welcome_star = 2131231768;
    public static int ic_unknown = 2131231769;
    public static int ic_unlock_login = 2131231770;
    public static int ic_version_update_logo = 2131231771;
    public static int ic_version_update_top_bg = 2131231772;
    public static int ic_version_update_top_bg_critical = 2131231773;
    public static int ic_video_network_refresh = 2131231774;
    public static int ic_viewer_actions_download = 2131231775;
    public static int ic_viewer_actions_forward = 2131231776;
    public static int ic_viewer_actions_qr = 2131231777;
    public static int ic_viewer_actions_share = 2131231778;
    public static int ic_voip_call_failed_red = 2131231779;
    public static int ic_voip_call_in = 2131231780;
    public static int ic_voip_call_out = 2131231781;
    public static int ic_voip_enable_dialog_top_bg = 2131231782;
    public static int ic_voip_video_call_failed_red = 2131231783;
    public static int ic_voip_video_call_in = 2131231784;
    public static int ic_voip_video_call_out = 2131231785;
    public static int ic_voip_video_noti_banner_new = 2131231786;
    public static int ic_voip_voice_noti_banner_new = 2131231787;
    /**
     * The value jumps from 2131231787 to 2131231796, leaving the eight values 2131231788 through
     * 2131231795 without a field.
     */
    public static int ic_wallet = 2131231796;
    public static int ic_wallet_tag = 2131231797;
    public static int ic_wallpaper = 2131231798;
    public static int ic_warning_orange = 2131231799;
    public static int ic_warning_rectangle = 2131231800;
    public static int ic_warning_red = 2131231801;
    public static int ic_warning_triangle = 2131231802;
    public static int ic_warning_triangle_black = 2131231803;
    public static int ic_warning_triangle_yellow_2 = 2131231804;
    public static int ic_wifi_dialog = 2131231805;
    public static int ic_wm_alritix_empty_bg = 2131231806;
    public static int ic_wm_alritix_empty_top = 2131231807;
    public static int ic_wm_alritix_logo = 2131231808;
    public static int ic_xls = 2131231809;
    public static int ic_xlsx = 2131231810;
    /**
     * 2131231811 and 2131231812 are skipped after ic_xlsx at 2131231810.
     */
    public static int indexable_bg_center_overlay = 2131231813;
    public static int layer_feed_avatar_viewer_default = 2131231814;
    public static int layer_feed_bg_default = 2131231815;
    public static int layer_feed_bg_default_gray = 2131231816;
    public static int layer_feed_bg_viewer_default = 2131231817;
    /**
     * The value jumps from 2131231817 to 2131232099, so 281 values, 2131231818 through 2131232098,
     * have no field here. This is the widest gap in the table.
     */
    public static int progress_media_indeterminate_white = 2131232099;
    public static int progress_sync_msgs = 2131232100;
    public static int progress_sync_msgs2 = 2131232101;
    public static int progress_webview_style = 2131232102;
    /**
     * The 41 values 2131232103 through 2131232143 are skipped after progress_webview_style.
     */
    public static int se_beepay_keyboard_button_bg = 2131232144;
    public static int se_bottom_chat = 2131232145;
    public static int se_bottom_cloud = 2131232146;
    public static int se_bottom_conn = 2131232147;
    public static int se_bottom_personal = 2131232148;
    public static int se_bottom_univ = 2131232149;
    public static int se_episodes_item_bg = 2131232150;
    /**
     * Single values are skipped four times in this stretch: 2131232151 before this field,
     * 2131232154 before shape_chat_tab_conn_greetings_bubble, 2131232157 before
     * shape_episodes_selected_rounded_bg, and 2131232159 before shape_feed_create_avatar.
     */
    public static int se_qr_scan_login_bg = 2131232152;
    public static int se_star_content_tab_text_color = 2131232153;
    public static int shape_chat_tab_conn_greetings_bubble = 2131232155;
    public static int shape_chat_tab_multi_devices_bubble = 2131232156;
    public static int shape_episodes_selected_rounded_bg = 2131232158;
    public static int shape_feed_create_avatar = 2131232160;
    public static int shape_feed_main_item_following_bg = 2131232161;
    public static int shape_gradient_album_preview_bottom_overlay = 2131232162;
    /**
     * The btc, eth, usdc and usdt suffixes take four consecutive values here (2131232163 to
     * 2131232166), in the same order as the ic_msg_payment card backgrounds (2131231585 to
     * 2131231588) and the stroke edit containers (2131232196 to 2131232199). So usdc sits at
     * offset 2 in each set: 2131231587 - 2131231585 = 2131232165 - 2131232163 = 2131232198 -
     * 2131232196 = 2. This match holds only for the initial literals, because no field depends on
     * another.
     */
    public static int shape_gradient_bp_transfer_btc_bg = 2131232163;
    public static int shape_gradient_bp_transfer_eth_bg = 2131232164;
    public static int shape_gradient_bp_transfer_usdc_bg = 2131232165;
    public static int shape_gradient_bp_transfer_usdt_bg = 2131232166;
    public static int shape_gradient_community_create_entrance = 2131232167;
    public static int shape_gradient_episodes_bottom = 2131232168;
    public static int shape_gradient_episodes_top = 2131232169;
    public static int shape_gradient_feed_profile_top_overlay = 2131232170;
    public static int shape_gradient_main_bottom_shadow = 2131232171;
    public static int shape_gradient_mne_suggest_dialog_bg = 2131232172;
    public static int shape_gradient_task_space_enable_bg = 2131232173;
    public static int shape_gradient_translate_dialog_bg = 2131232174;
    public static int shape_gray_circle = 2131232175;
    /**
     * 2131232176 is skipped between shape_gray_circle and this field.
     */
    public static int shape_item_yours_unread = 2131232177;
    public static int shape_media_setting_cancel = 2131232178;
    public static int shape_msg_edit_container = 2131232179;
    public static int shape_msg_edit_container_dis_mode = 2131232180;
    public static int shape_profile_gender = 2131232181;
    public static int shape_profile_voip_call_btn = 2131232182;
    public static int shape_push_mode_setting_bg = 2131232183;
    public static int shape_push_mode_setting_selected_bg = 2131232184;
    public static int shape_push_mode_setting_selected_unselected_bg = 2131232185;
    public static int shape_scan_login_qr_bg = 2131232186;
    public static int shape_scrollbar_bottom_sheet_dialog = 2131232187;
    public static int shape_scrollbar_vertical_thumb_policy = 2131232188;
    public static int shape_scrollbar_video_dialog = 2131232189;
    public static int shape_scrollbar_wallet_invoice_edit = 2131232190;
    public static int shape_solid_black_radiu_5 = 2131232191;
    public static int shape_space_create_avatar = 2131232192;
    public static int shape_space_link_share_edit = 2131232193;
    public static int shape_stroke_boarding_id = 2131232194;
    /**
     * The unsuffixed container name takes 2131232195, one below its btc variant at 2131232196.
     */
    public static int shape_stroke_bp_transfer_dialog_edit_container = 2131232195;
    public static int shape_stroke_bp_transfer_dialog_edit_container_btc = 2131232196;
    public static int shape_stroke_bp_transfer_dialog_edit_container_eth = 2131232197;
    public static int shape_stroke_bp_transfer_dialog_edit_container_usdc = 2131232198;
    public static int shape_stroke_bp_transfer_dialog_edit_container_usdt = 2131232199;
    public static int shape_stroke_button = 2131232200;
    public static int shape_stroke_button_2 = 2131232201;
    public static int shape_stroke_button_3 = 2131232202;
    public static int shape_stroke_button_3_r_28 = 2131232203;
    public static int shape_stroke_edit_profile = 2131232204;
    public static int shape_stroke_edit_withdraw = 2131232205;
    public static int shape_stroke_uid_paste_container = 2131232206;
    public static int shape_tab_indicator = 2131232207;
    public static int shape_update_dialog_gradient = 2131232208;
    public static int shape_update_dialog_gradient_top = 2131232209;
    public static int shape_video_episodes_dialog_item_bg = 2131232210;
    public static int shape_video_lock_icon_bg = 2131232211;
    public static int shape_vod_gradient_down = 2131232212;
    public static int shape_vod_gradient_up = 2131232213;
    public static int shape_voip_enable_cancel = 2131232214;
    /**
     * 2131232216 is skipped before text_handle, and 2131232218 and 2131232219 are skipped before
     * triangle_down.
     */
    public static int test_apng = 2131232215;
    public static int text_handle = 2131232217;
    public static int triangle_down = 2131232220;
    public static int triangle_down_blue = 2131232221;
    public static int triangle_down_red = 2131232222;
    public static int triangle_down_video_progress = 2131232223;
    public static int triangle_up = 2131232224;
    public static int triangle_up_mne_auo_complete_pop_white = 2131232225;
    /**
     * The value jumps from 2131232225 to 2131232257, leaving the 31 values 2131232226 through
     * 2131232256 without a field.
     */
    public static int video_bottom_bg = 2131232257;
    /**
     * 2131232258 through 2131232276, nineteen values, are skipped before this field. 2131232278 to
     * 2131232280 are skipped before video_seek_wm_thumb, and 2131232283 to 2131232287 before
     * video_wm_dialog_progress_bg.
     */
    public static int video_seek_progress_wm = 2131232277;
    public static int video_seek_wm_thumb = 2131232281;
    public static int video_seek_wm_thumb_normal = 2131232282;
    public static int video_wm_dialog_progress_bg = 2131232288;
    public static int video_wm_volume_progress_bg = 2131232289;
    /**
     * The last eight fields break the alphabetical order of the names above, yet their values
     * carry on the rising sequence straight from 2131232289, running from 2131232290 to
     * 2131232297. Each initialiser is a literal, so moving these lines would not change any value.
     */
    public static int ic_camera_switch = 2131232290;
    public static int ic_common_green_face = 2131232291;
    public static int ic_common_red_face = 2131232292;
    public static int ic_flash_auto = 2131232293;
    public static int ic_flash_off = 2131232294;
    public static int ic_flash_on = 2131232295;
    public static int shape_solid_ligth_blue_radius_25 = 2131232296;
    /**
     * This is the highest value. From 2131230881 to 2131232297 the range holds 1417 integers, and
     * the table names 607 of them. The other 810 values in that range match no field here, so a
     * reverse lookup of an arbitrary number in the range can find nothing.
     */
    public static int shape_solid_white_radius_25 = 2131232297;
}
