/*
 * Holds 478 named int values as public static fields of an abstract class, so code reads them by
 * class name and never through an instance. The values rise strictly from the first field to the
 * last, spanning 2131099673 to 2131101060. Apart from the final field, the names run in
 * character-code order, which keeps each name prefix's fields together in one block. No field is
 * final, so each is a plain static variable set when the class is initialized, and any code may
 * reassign it afterwards. Nothing in the class reads or combines these values; it only stores
 * them.
 */
package app.res2;

/**
 * The class is abstract and declares no constructor, so it gets an implicit one but cannot be
 * created with new directly, and every member is reached through the class name. Because the
 * fields are not constant variables, reading any one of them first makes the JVM initialize the
 * class and run all 478 assignments in text order. For the same reason none of them can serve as a
 * switch case label or an annotation element value, since both require compile-time constants.
 */
public abstract class ColorIds {
	/**
	 * The first three values, 2131099673 to 2131099675, rise by one per line, and the next field
	 * jumps by three to 2131099678. So no value can be worked out from a neighbouring field by
	 * adding a fixed offset; each must always be read from its own field.
	 */
	public static int about_us_email_bg_color = 2131099673;
	public static int about_us_icon_text_below_text_color = 2131099674;
	public static int about_us_twitter_bg_color = 2131099675;
	/**
	 * This block keeps the step of one. album_bottom_preview_bottom_bar_bg_color is 2131099678,
	 * and album_title_center_text_color, five fields later, is 2131099683, which is 2131099678 +
	 * 5.
	 */
	public static int album_bottom_preview_bottom_bar_bg_color = 2131099678;
	public static int album_bottom_preview_bottom_divider_color = 2131099679;
	public static int album_bottom_preview_bottom_list_bg_color = 2131099680;
	public static int album_bottom_preview_send_bg_color = 2131099681;
	public static int album_title_center_bg_color = 2131099682;
	public static int album_title_center_text_color = 2131099683;
	/**
	 * From black at 2131099691 to blue_main_alpha_50, the run is unbroken over 44 fields, ending
	 * at 2131099734, which is 2131099691 + 43. black_0f0E13 and black_0f0e13 differ only in letter
	 * case. Java names are case-sensitive, so these are two fields holding 2131099692 and
	 * 2131099693, and picking the wrong spelling still compiles but yields the other value.
	 */
	public static int black = 2131099691;
	public static int black_0f0E13 = 2131099692;
	public static int black_0f0e13 = 2131099693;
	public static int black_383838_alpha40 = 2131099694;
	public static int black_alpha_20 = 2131099695;
	public static int black_alpha_60 = 2131099696;
	public static int black_alpha_70 = 2131099697;
	public static int black_main_111827 = 2131099698;
	public static int black_main_text = 2131099699;
	public static int black_no_alpha1 = 2131099700;
	/**
	 * The suffixes sort as text, not as numbers, which is why black_no_alpha10 and
	 * black_no_alpha18 come before black_no_alpha3. The values follow this text order, so
	 * black_no_alpha10 is 2131099701 while black_no_alpha3 is 2131099704.
	 */
	public static int black_no_alpha10 = 2131099701;
	public static int black_no_alpha18 = 2131099702;
	public static int black_no_alpha20 = 2131099703;
	public static int black_no_alpha3 = 2131099704;
	public static int black_no_alpha30 = 2131099705;
	public static int black_no_alpha5 = 2131099706;
	public static int black_no_alpha50 = 2131099707;
	public static int black_no_alpha60 = 2131099708;
	public static int black_no_alpha8 = 2131099709;
	public static int black_no_alpha80 = 2131099710;
	public static int blue_00f0ff = 2131099711;
	public static int blue_1f2021 = 2131099712;
	public static int blue_1f2241 = 2131099713;
	public static int blue_246bfd = 2131099714;
	public static int blue_2a2e31 = 2131099715;
	public static int blue_2e7cfa = 2131099716;
	public static int blue_3284ff = 2131099717;
	public static int blue_3e73c4 = 2131099718;
	public static int blue_4177C9 = 2131099719;
	public static int blue_436d95 = 2131099720;
	/**
	 * blue_4F79A1 sorts before blue_4e4c67 because uppercase F has a lower character code than
	 * lowercase e. Its value, 2131099721, is accordingly one below 2131099722.
	 */
	public static int blue_4F79A1 = 2131099721;
	public static int blue_4e4c67 = 2131099722;
	public static int blue_5a6c79 = 2131099723;
	public static int blue_605d85 = 2131099724;
	public static int blue_6e99db = 2131099725;
	public static int blue_7ca2c6 = 2131099726;
	/**
	 * blue_common and its six suffixed variants hold 2131099727 through 2131099733, and
	 * blue_main_alpha_50 closes the run at 2131099734. Each variant is its own field and not
	 * derived from blue_common.
	 */
	public static int blue_common = 2131099727;
	public static int blue_common_alpha_10 = 2131099728;
	public static int blue_common_alpha_30 = 2131099729;
	public static int blue_common_alpha_50 = 2131099730;
	public static int blue_common_alpha_80 = 2131099731;
	public static int blue_common_alpha_95 = 2131099732;
	public static int blue_common_no_alpha30 = 2131099733;
	public static int blue_main_alpha_50 = 2131099734;
	public static int boarding_indicator_checked_color = 2131099735;
	public static int boarding_indicator_normal_color = 2131099736;
	/**
	 * The step of one breaks here. bottom_line_above_button_color is 2131099738, two above
	 * boarding_indicator_normal_color at 2131099736. After it, the bp_ block runs by one up to
	 * 2131099753.
	 */
	public static int bottom_line_above_button_color = 2131099738;
	public static int bp_address_copy_container_bg_color = 2131099739;
	public static int bp_address_copy_icon_bg_color = 2131099740;
	public static int bp_address_qr_bg_color = 2131099741;
	public static int bp_balance_view_item_text_color = 2131099742;
	public static int bp_deposit_withdraw_bg_color = 2131099743;
	public static int bp_tab_text_color = 2131099744;
	public static int bp_tab_text_selected_color = 2131099745;
	public static int bp_task_bg_color = 2131099746;
	public static int bp_transfer_dialog_edit_container_amount_text_color = 2131099747;
	public static int bp_transfer_dialog_edit_container_checked_color = 2131099748;
	public static int bp_transfer_dialog_edit_container_normal_color = 2131099749;
	public static int bp_transfer_dialog_edit_container_options_text_color = 2131099750;
	public static int bp_transfer_dialog_edit_container_selected_color = 2131099751;
	public static int bp_transfer_dialog_tip_color = 2131099752;
	public static int bp_withdraw_max_button_bg_color = 2131099753;
	/**
	 * bubble_gray sits alone between two larger jumps, up from 2131099753 and then on to
	 * 2131099794 for the next field, so it shares no run with its neighbours.
	 */
	public static int bubble_gray = 2131099760;
	public static int chat_input_link_preview_bg_color = 2131099794;
	public static int chat_list_bg_color = 2131099795;
	public static int chat_list_date_text_color = 2131099796;
	public static int chat_list_msg_text_color = 2131099797;
	public static int chat_list_multi_devices_bubble_color = 2131099798;
	public static int chat_list_multi_devices_stroke_color = 2131099799;
	public static int chat_list_name_text_color = 2131099800;
	public static int chat_list_unread_bubble_color = 2131099801;
	public static int chat_list_unread_text_color = 2131099802;
	public static int chat_pop_net_status_bg_color = 2131099803;
	public static int chat_top_net_status_bg_color = 2131099804;
	public static int choose_wallet_copy_bg_color = 2131099805;
	public static int circle_pb_progress_bg_color = 2131099806;
	public static int cloud_beta_pop_gradient_end = 2131099807;
	public static int cloud_beta_pop_gradient_start = 2131099808;
	/**
	 * color_btn_text and color_btn_text_2 are separate fields, 2131099812 and 2131099813. A
	 * trailing _2 or _3 elsewhere in the class likewise marks a distinct field with its own value,
	 * not an alias of the unsuffixed name.
	 */
	public static int color_btn_text = 2131099812;
	public static int color_btn_text_2 = 2131099813;
	public static int color_choose_contacts_top_tab_text = 2131099814;
	public static int color_debug_progress = 2131099815;
	public static int color_msg_record_time_text = 2131099816;
	/**
	 * Five fields share the color_stroke_bp_tranfer_edit_container stem, the bare one and four
	 * suffixed ones, and hold 2131099817 through 2131099821 in that order. References must spell
	 * the stem exactly as declared here.
	 */
	public static int color_stroke_bp_tranfer_edit_container = 2131099817;
	public static int color_stroke_bp_tranfer_edit_container_btc = 2131099818;
	public static int color_stroke_bp_tranfer_edit_container_eth = 2131099819;
	public static int color_stroke_bp_tranfer_edit_container_usdc = 2131099820;
	public static int color_stroke_bp_tranfer_edit_container_usdt = 2131099821;
	public static int color_stroke_edit_profile = 2131099822;
	public static int color_stroke_edit_withdraw = 2131099823;
	public static int color_stroke_msg_edit = 2131099824;
	public static int color_stroke_uid_paste_container = 2131099825;
	public static int color_uid_paste_container_bg = 2131099826;
	public static int color_uid_paste_text = 2131099827;
	/**
	 * The community_, conn_list_, conversation_ and following prefixes, through
	 * default_view_text_color, form one unbroken run of 37 fields, 2131099839 to 2131099875.
	 * community_create_entrance_tip_2_color sorts before community_create_entrance_tip_color
	 * because the character 2 precedes c.
	 */
	public static int community_create_entrance_tip_2_color = 2131099839;
	public static int community_create_entrance_tip_color = 2131099840;
	public static int community_disco_avatar_border_color = 2131099841;
	public static int community_disco_bg_color = 2131099842;
	public static int community_disco_list_card_bg_color = 2131099843;
	public static int community_disco_list_desc_color = 2131099844;
	public static int community_disco_list_name_color = 2131099845;
	public static int community_tab_bg_color = 2131099846;
	public static int community_tab_indicator_color = 2131099847;
	public static int community_tab_text_color = 2131099848;
	public static int community_tab_text_selected_color = 2131099849;
	public static int community_yours_list_bg_color = 2131099850;
	public static int community_yours_list_date_color = 2131099851;
	public static int community_yours_list_desc_color = 2131099852;
	public static int community_yours_list_name_color = 2131099853;
	public static int conn_list_bg_color = 2131099854;
	public static int conn_list_choose_contact_top_tab_selected_bg_color = 2131099855;
	public static int conn_list_choose_contact_top_tab_selected_text_color = 2131099856;
	public static int conn_list_choose_contact_top_tab_unselected_bg_color = 2131099857;
	public static int conn_list_choose_contact_top_tab_unselected_text_color = 2131099858;
	public static int conn_list_desc_color = 2131099859;
	public static int conn_list_divider_color = 2131099860;
	public static int conn_list_greeting_unread_bubble_color = 2131099861;
	public static int conn_list_greeting_unread_text_color = 2131099862;
	public static int conn_list_index_above_color = 2131099863;
	public static int conn_list_index_end_bg_color = 2131099864;
	public static int conn_list_index_end_text_color = 2131099865;
	public static int conn_list_msg_color = 2131099866;
	public static int conn_list_name_color = 2131099867;
	public static int conversation_pop_options_bg_color = 2131099868;
	public static int conversation_pop_options_divider_color = 2131099869;
	public static int conversation_pop_options_shadows_color = 2131099870;
	public static int conversation_pop_options_text_color = 2131099871;
	public static int copy_pop_bg_color = 2131099872;
	public static int cursor_handle_color = 2131099873;
	public static int cus_keyboard_bg = 2131099874;
	public static int default_view_text_color = 2131099875;
	/**
	 * The dialog_ block starts at 2131099914 and runs 18 fields to dialog_center_scroll_bar_color
	 * at 2131099931. The three dialog_record_wave_ fields then resume at 2131099934, three higher,
	 * showing that even one prefix can span several runs.
	 */
	public static int dialog_alert_button_text_color = 2131099914;
	public static int dialog_bottom_bg_color = 2131099915;
	public static int dialog_bottom_bg_color_2 = 2131099916;
	public static int dialog_bottom_cancel_text_color = 2131099917;
	public static int dialog_bottom_confirm_text_color = 2131099918;
	public static int dialog_bottom_confirm_text_green_color = 2131099919;
	public static int dialog_bottom_content_text_color = 2131099920;
	public static int dialog_bottom_delete_text_color = 2131099921;
	public static int dialog_bottom_delete_text_color_2 = 2131099922;
	public static int dialog_bottom_divider_color = 2131099923;
	public static int dialog_bottom_edit_border_color = 2131099924;
	public static int dialog_bottom_edit_text_color = 2131099925;
	public static int dialog_bottom_inside_block_color = 2131099926;
	public static int dialog_bottom_inside_block_warning_text_color = 2131099927;
	public static int dialog_bottom_share_item_color = 2131099928;
	public static int dialog_center_bg_color = 2131099929;
	public static int dialog_center_desc_text_color = 2131099930;
	public static int dialog_center_scroll_bar_color = 2131099931;
	public static int dialog_record_wave_inner_color = 2131099934;
	public static int dialog_record_wave_middle_color = 2131099935;
	public static int dialog_record_wave_outer_color = 2131099936;
	/**
	 * From dis_msg_profile_bar_desc_color at 2131099941 through the error_chat_ fields, the values
	 * climb by one over 15 fields to 2131099955. The two eth_ fields that follow start three
	 * higher, at 2131099958.
	 */
	public static int dis_msg_profile_bar_desc_color = 2131099941;
	public static int dis_pop_bold_divider_color = 2131099942;
	public static int download_language_progress_color = 2131099943;
	public static int download_pb_default_color = 2131099944;
	public static int download_pb_default_color_file_detail = 2131099945;
	public static int download_pb_progress_color = 2131099946;
	public static int edit_profile_text_above_color = 2131099947;
	public static int edit_profile_text_color = 2131099948;
	public static int edit_space_info_only_creator_color = 2131099949;
	public static int error_chat_no_internet_bg_color = 2131099950;
	public static int error_chat_no_internet_progress_color = 2131099951;
	public static int error_chat_no_internet_text_color = 2131099952;
	public static int error_chat_no_swarm_bg_color = 2131099953;
	public static int error_chat_no_swarm_progress_color = 2131099954;
	public static int error_chat_no_swarm_text_color = 2131099955;
	public static int eth_address_list_desc_text_color = 2131099958;
	public static int eth_pay_amount_edit_color = 2131099959;
	/**
	 * The feed_ and file_ fields form a 30-field run from 2131099968 to 2131099997. gray_2a2a2a
	 * then starts at 2131100000, three higher.
	 */
	public static int feed_create_limit_container_bg_color = 2131099968;
	public static int feed_create_real_avatar_border_color = 2131099969;
	public static int feed_create_valid_time_text_color = 2131099970;
	public static int feed_new_post_top_post_btn_bg_color = 2131099971;
	public static int feed_notification_item_replied_text_color = 2131099972;
	public static int feed_profile_follow_selected_bg_color = 2131099973;
	public static int feed_profile_follow_unfollow_text_color = 2131099974;
	public static int feed_profile_follow_unselected_bg_color = 2131099975;
	public static int feed_profile_main_item_avatar_border_color = 2131099976;
	public static int feed_profile_main_item_avatar_stroke_color = 2131099977;
	public static int feed_profile_main_item_bg_color = 2131099978;
	public static int feed_profile_main_item_born_color = 2131099979;
	public static int feed_profile_main_item_creator_name_color = 2131099980;
	public static int feed_profile_main_item_desc_color = 2131099981;
	public static int feed_profile_main_item_name_color = 2131099982;
	public static int feed_profile_main_item_uid_color = 2131099983;
	public static int feed_profile_music_container_bg_color = 2131099984;
	public static int feed_profile_post_action_like_count_text_color = 2131099985;
	public static int feed_profile_post_comment_date_color = 2131099986;
	public static int feed_profile_post_comment_name_color = 2131099987;
	public static int feed_profile_post_comment_title_color = 2131099988;
	public static int feed_profile_post_item_bg_color = 2131099989;
	public static int feed_profile_post_item_deadline_color = 2131099990;
	public static int feed_profile_post_item_location_color = 2131099991;
	public static int feed_profile_post_item_msg_color = 2131099992;
	public static int feed_profile_post_item_name_color = 2131099993;
	public static int feed_profile_post_item_timestamp_color = 2131099994;
	public static int feed_setting_edit_size_limit_size_color = 2131099995;
	public static int feed_setting_edit_size_limit_text_color = 2131099996;
	public static int file_detail_ping_color = 2131099997;
	/**
	 * The gray_, green_ and high_light_ fields continue by one for 50 fields, 2131100000 to
	 * 2131100049. Uppercase letters sort before lowercase ones, which is why gray_A7A7AB follows
	 * gray_8d8d8d and precedes gray_b3b3b3.
	 */
	public static int gray_2a2a2a = 2131100000;
	public static int gray_333333 = 2131100001;
	public static int gray_4c4d4e = 2131100002;
	public static int gray_4e4e4e = 2131100003;
	public static int gray_5e6272 = 2131100004;
	public static int gray_666666 = 2131100005;
	public static int gray_808083 = 2131100006;
	public static int gray_8c8c8c = 2131100007;
	public static int gray_8d8d8d = 2131100008;
	public static int gray_A7A7AB = 2131100009;
	public static int gray_A7A7AB_alpha16 = 2131100010;
	public static int gray_A7A7AB_alpha50 = 2131100011;
	public static int gray_b3b3b3 = 2131100012;
	public static int gray_b7b7b7 = 2131100013;
	public static int gray_b8bbc6 = 2131100014;
	public static int gray_bebebe = 2131100015;
	public static int gray_c4c4c4 = 2131100016;
	public static int gray_chat_tab_msg = 2131100017;
	public static int gray_common = 2131100018;
	public static int gray_d5d5d5 = 2131100019;
	public static int gray_divider = 2131100020;
	public static int gray_e5e5e5 = 2131100021;
	public static int gray_e5e7eb = 2131100022;
	public static int gray_e6e6e6 = 2131100023;
	public static int gray_e8e8e8 = 2131100024;
	public static int gray_ededed = 2131100025;
	public static int gray_efeff4_alpha50 = 2131100026;
	public static int gray_f1f1f1 = 2131100027;
	public static int gray_f2f2f2 = 2131100028;
	public static int gray_f5f5f5 = 2131100029;
	public static int gray_fafafa = 2131100030;
	public static int gray_text = 2131100031;
	public static int gray_text_2d2e30 = 2131100032;
	public static int gray_text_a5a7ab = 2131100033;
	public static int gray_text_c7d1d1d1 = 2131100034;
	public static int gray_text_d1d1d1 = 2131100035;
	public static int gray_text_d2d2d9 = 2131100036;
	public static int green_00f4ab = 2131100037;
	public static int green_00ffA0 = 2131100038;
	public static int green_26a17b = 2131100039;
	public static int green_2bcea0 = 2131100040;
	public static int green_2cc94c = 2131100041;
	public static int green_367b38 = 2131100042;
	public static int green_3f7056 = 2131100043;
	public static int green_4cbd98 = 2131100044;
	public static int green_a9e5cc = 2131100045;
	public static int green_aae5cd = 2131100046;
	public static int green_cdcdcd = 2131100047;
	public static int high_light_link_text_msg = 2131100048;
	public static int high_light_text_msg = 2131100049;
	public static int invite_qr_divider_color = 2131100052;
	public static int invite_qr_share_btn_bg_color = 2131100053;
	public static int invite_qr_tips_color = 2131100054;
	public static int invite_qr_valid_date_container_bg_color = 2131100055;
	/**
	 * map_view_back_btn_bg, at 2131100491, is 436 above the invite_qr_ block's last value of
	 * 2131100055. That is the largest step between any two neighbouring fields in the class. The
	 * master_mode_line_ pair follows at 2131100497 and 2131100498.
	 */
	public static int map_view_back_btn_bg = 2131100491;
	public static int master_mode_line_selected_color = 2131100497;
	public static int master_mode_line_unselected_color = 2131100498;
	/**
	 * The mne_ fields run by one from 2131100664 to 2131100673, which puts the first of them 166
	 * above master_mode_line_unselected_color.
	 */
	public static int mne_backup_text_color = 2131100664;
	public static int mne_list_grid_item_underline_select_color = 2131100665;
	public static int mne_list_grid_item_underline_unselect_color = 2131100666;
	public static int mne_login_as_new_bg_color = 2131100667;
	public static int mne_login_as_new_text_color = 2131100668;
	public static int mne_login_auto_complete_pop_bg_color = 2131100669;
	public static int mne_login_top_bubble_bg_color = 2131100670;
	public static int mne_login_top_bubble_text_color = 2131100671;
	public static int mne_suggest_dialog_or_text_bg_color = 2131100672;
	public static int mne_suggest_dialog_or_text_color = 2131100673;
	/**
	 * The msg_ block is the longest unbroken run, 65 fields from 2131100691 to msg_right_bg_color
	 * at 2131100755. Left and right names are placed by name order, not in pairs.
	 * msg_list_item_left_bubble_color and msg_list_item_right_bubble_color are 17 apart, at
	 * 2131100714 and 2131100731, while the two text_color fields are 14 apart, at 2131100730 and
	 * 2131100744. So no fixed offset links a left field to its right counterpart.
	 */
	public static int msg_bg_overlay_color = 2131100691;
	public static int msg_hvs_bubble_file_count_bg_color = 2131100692;
	public static int msg_hvs_bubble_file_count_text_color = 2131100693;
	public static int msg_left_bg_color = 2131100694;
	public static int msg_list_bg_color = 2131100695;
	public static int msg_list_bottom_multi_select_text_color = 2131100696;
	public static int msg_list_bottom_multi_select_unenabled_text_color = 2131100697;
	public static int msg_list_countdown_text_color = 2131100698;
	public static int msg_list_date_text_color = 2131100699;
	public static int msg_list_input_attach_text_color = 2131100700;
	public static int msg_list_input_bg_color = 2131100701;
	public static int msg_list_input_edit_bg_color = 2131100702;
	public static int msg_list_input_edit_hint_color = 2131100703;
	public static int msg_list_input_edit_stroke_color = 2131100704;
	public static int msg_list_input_edit_text_color = 2131100705;
	public static int msg_list_input_hold_to_speak_bg_color = 2131100706;
	public static int msg_list_input_quote_desc_color = 2131100707;
	public static int msg_list_input_quote_detail_bg_color = 2131100708;
	public static int msg_list_input_quote_line_color = 2131100709;
	public static int msg_list_item_announcement_bg_color = 2131100710;
	public static int msg_list_item_background = 2131100711;
	public static int msg_list_item_beepay_card_payment_text_color = 2131100712;
	public static int msg_list_item_circle_progress_tint_color = 2131100713;
	public static int msg_list_item_left_bubble_color = 2131100714;
	public static int msg_list_item_left_file_desc_color = 2131100715;
	public static int msg_list_item_left_highlight_text_color = 2131100716;
	public static int msg_list_item_left_link_share_btn_bg_color = 2131100717;
	public static int msg_list_item_left_link_share_btn_text_color = 2131100718;
	public static int msg_list_item_left_link_share_content_color = 2131100719;
	public static int msg_list_item_left_link_share_line_color = 2131100720;
	public static int msg_list_item_left_link_share_name_color = 2131100721;
	public static int msg_list_item_left_link_share_sub_color = 2131100722;
	public static int msg_list_item_left_location_desc_color = 2131100723;
	public static int msg_list_item_left_mention_color = 2131100724;
	public static int msg_list_item_left_music_desc_color = 2131100725;
	public static int msg_list_item_left_quote_detail_bg_color = 2131100726;
	public static int msg_list_item_left_quote_detail_desc_color = 2131100727;
	public static int msg_list_item_left_quote_detail_line_color = 2131100728;
	public static int msg_list_item_left_quote_detail_name_color = 2131100729;
	public static int msg_list_item_left_text_color = 2131100730;
	public static int msg_list_item_right_bubble_color = 2131100731;
	public static int msg_list_item_right_community_share_btn_bg_color = 2131100732;
	public static int msg_list_item_right_highlight_text_color = 2131100733;
	public static int msg_list_item_right_link_share_btn_bg_color = 2131100734;
	public static int msg_list_item_right_link_share_btn_text_color = 2131100735;
	public static int msg_list_item_right_link_share_content_color = 2131100736;
	public static int msg_list_item_right_link_share_line_color = 2131100737;
	public static int msg_list_item_right_link_share_name_color = 2131100738;
	public static int msg_list_item_right_link_share_sub_color = 2131100739;
	public static int msg_list_item_right_quote_detail_bg_color = 2131100740;
	public static int msg_list_item_right_quote_detail_desc_color = 2131100741;
	public static int msg_list_item_right_quote_detail_line_color = 2131100742;
	public static int msg_list_item_right_quote_detail_name_color = 2131100743;
	public static int msg_list_item_right_text_color = 2131100744;
	public static int msg_list_item_right_voip_desc_text_color = 2131100745;
	public static int msg_list_item_user_name_color = 2131100746;
	public static int msg_list_link_preview_bg_color = 2131100747;
	public static int msg_list_tip_bubble_bg_color = 2131100748;
	public static int msg_list_tip_bubble_text_color = 2131100749;
	public static int msg_list_tip_bubble_text_highlight_color = 2131100750;
	public static int msg_list_top_unread_bubble_bg_color = 2131100751;
	public static int msg_list_top_unread_bubble_text_color = 2131100752;
	public static int msg_main_txt_color = 2131100753;
	public static int msg_mlt_hvs_bubble_bg_color = 2131100754;
	public static int msg_right_bg_color = 2131100755;
	/**
	 * This field, at 2131100814, opens a stretch where short runs alternate with small jumps. The
	 * orange_ fields run to 2131100820, the picker_ fields resume at 2131100825, and the pin
	 * fields start at 2131100866.
	 */
	public static int notification_setting_system_enable_prompt_text_color = 2131100814;
	public static int orange_common = 2131100815;
	public static int orange_eba037 = 2131100816;
	public static int orange_f56500 = 2131100817;
	public static int orange_f7931a = 2131100818;
	public static int orange_fbbb6c = 2131100819;
	public static int orange_ffab1c = 2131100820;
	public static int picker_bottom_overlay_color = 2131100825;
	public static int picker_bottom_select_bg_color = 2131100826;
	public static int picker_bottom_select_text_color = 2131100827;
	public static int picker_bottom_unselect_text_color = 2131100828;
	public static int picker_translate_bg_color = 2131100829;
	/**
	 * pinFieldLibraryAccent and pinFieldLibraryTransparent sort ahead of pin_input_field_bg_color
	 * because uppercase F has a lower character code than the underscore. Their values, 2131100866
	 * and 2131100867, follow that order.
	 */
	public static int pinFieldLibraryAccent = 2131100866;
	public static int pinFieldLibraryTransparent = 2131100867;
	public static int pin_input_field_bg_color = 2131100868;
	public static int pin_input_field_dot_color = 2131100869;
	public static int pop_options_bg_color = 2131100870;
	public static int pop_options_text_color = 2131100871;
	public static int pop_top_text_color = 2131100872;
	/**
	 * The primary_ fields split into runs: 2131100873 to 2131100886, 2131100889 to 2131100899,
	 * 2131100902 to 2131100904, and a lone 2131100909 for primary_text_options_link_color. So
	 * neighbouring primary_ names are not always one apart.
	 */
	public static int primary_avatar_border_color = 2131100873;
	public static int primary_bg_color = 2131100874;
	public static int primary_btn_bg_select_color = 2131100875;
	public static int primary_btn_bg_select_delete_color = 2131100876;
	public static int primary_btn_bg_unselect_color = 2131100877;
	public static int primary_btn_bg_unselect_color_2 = 2131100878;
	public static int primary_btn_bg_unselect_color_3 = 2131100879;
	public static int primary_btn_selected_text_color = 2131100880;
	public static int primary_btn_text_color = 2131100881;
	public static int primary_btn_text_color_2 = 2131100882;
	public static int primary_btn_unselected_text_color = 2131100883;
	public static int primary_color = 2131100884;
	public static int primary_content_bg_color = 2131100885;
	public static int primary_content_bg_color_2 = 2131100886;
	public static int primary_edit_text_above_color = 2131100889;
	public static int primary_edit_text_color = 2131100890;
	public static int primary_edit_text_color_2 = 2131100891;
	public static int primary_edit_text_hint_color = 2131100892;
	public static int primary_edit_text_hint_color_2 = 2131100893;
	public static int primary_edit_text_line_selected_color = 2131100894;
	public static int primary_edit_text_line_unselected_color = 2131100895;
	public static int primary_edit_text_line_unselected_color_2 = 2131100896;
	public static int primary_edit_text_warning_color = 2131100897;
	public static int primary_icon_tint = 2131100898;
	public static int primary_main_bg_color = 2131100899;
	public static int primary_text_color = 2131100902;
	public static int primary_text_color_2 = 2131100903;
	public static int primary_text_color_3 = 2131100904;
	public static int primary_text_options_link_color = 2131100909;
	public static int purple_5106B8 = 2131100910;
	public static int purple_common = 2131100911;
	public static int push_boarding_item_icon_bg_color = 2131100912;
	public static int push_mode_item_detail_text_color = 2131100913;
	public static int push_mode_item_title_text_color = 2131100914;
	public static int qr_login_tip_color = 2131100915;
	/**
	 * From red_common at 2131100916 to remote_logout_tip_color at 2131100930, the step stays one.
	 * red_error_f31629 and red_f31629 are separate fields holding 2131100921 and 2131100925.
	 */
	public static int red_common = 2131100916;
	public static int red_dot = 2131100917;
	public static int red_dot_color = 2131100918;
	public static int red_error_a10707 = 2131100919;
	public static int red_error_common = 2131100920;
	public static int red_error_f31629 = 2131100921;
	public static int red_error_f31629_alpha_50 = 2131100922;
	public static int red_error_fbeaee = 2131100923;
	public static int red_error_ff6464 = 2131100924;
	public static int red_f31629 = 2131100925;
	public static int red_f83d39 = 2131100926;
	public static int red_ffe3e6 = 2131100927;
	public static int register_privacy_color = 2131100928;
	public static int register_privacy_highlight_color = 2131100929;
	public static int remote_logout_tip_color = 2131100930;
	/**
	 * The eight secondary_text_color fields hold 2131100933 to 2131100940. The setting_ through
	 * status_ fields follow as a 16-field run from 2131100945 to 2131100960.
	 */
	public static int secondary_text_color = 2131100933;
	public static int secondary_text_color_2 = 2131100934;
	public static int secondary_text_color_3 = 2131100935;
	public static int secondary_text_color_4 = 2131100936;
	public static int secondary_text_color_5 = 2131100937;
	public static int secondary_text_color_6 = 2131100938;
	public static int secondary_text_color_7 = 2131100939;
	public static int secondary_text_color_8 = 2131100940;
	public static int setting_divider_color = 2131100945;
	public static int setting_divider_color_2 = 2131100946;
	public static int setting_divider_color_3 = 2131100947;
	public static int setting_item_bg_color = 2131100948;
	public static int setting_item_location_color = 2131100949;
	public static int setting_item_text_color = 2131100950;
	public static int setting_item_uid_color = 2131100951;
	public static int shadow_common = 2131100952;
	public static int skeleton_anim_blue_bg = 2131100953;
	public static int skeleton_anim_gray_bg = 2131100954;
	public static int social_preference_disable_text_color = 2131100955;
	public static int space_create_entrance_tip_color = 2131100956;
	public static int space_create_rule_tip_color = 2131100957;
	public static int space_link_share_tip_color = 2131100958;
	public static int space_qr_share_avatar_border_color = 2131100959;
	public static int status_bg_color = 2131100960;
	/**
	 * The tab_, test, text_, tip_ and toggle_ fields make another 16-field run, 2131100968 to
	 * 2131100983. transparent stands alone at 2131100986.
	 */
	public static int tab_bottom_bg_color = 2131100968;
	public static int tab_bottom_icon_select_color = 2131100969;
	public static int tab_bottom_icon_unselect_color = 2131100970;
	public static int tab_bottom_shadow_color = 2131100971;
	public static int tab_top_bg_color = 2131100972;
	public static int test = 2131100973;
	public static int text_detail_selected_text_bg_color = 2131100974;
	public static int tip_blue_color = 2131100975;
	public static int toggle_btn_checked_disable_color = 2131100976;
	public static int toggle_btn_checked_enable_color = 2131100977;
	public static int toggle_btn_unchecked_disable_color = 2131100978;
	public static int toggle_btn_unchecked_enable_color = 2131100979;
	public static int toggle_circle_checked_disable_color = 2131100980;
	public static int toggle_circle_checked_enable_color = 2131100981;
	public static int toggle_circle_unchecked_disable_color = 2131100982;
	public static int toggle_circle_unchecked_enable_color = 2131100983;
	public static int transparent = 2131100986;
	/**
	 * The seven video_episodes_dialog_item_ fields run from 2131101025 to 2131101031.
	 */
	public static int video_episodes_dialog_item_normal_bg_color = 2131101025;
	public static int video_episodes_dialog_item_normal_stroke_color = 2131101026;
	public static int video_episodes_dialog_item_pressed_bg_color = 2131101027;
	public static int video_episodes_dialog_item_pressed_stroke_color = 2131101028;
	public static int video_episodes_dialog_item_selected_bg_color = 2131101029;
	public static int video_episodes_dialog_item_selected_stroke_color = 2131101030;
	public static int video_episodes_dialog_item_selected_text_color = 2131101031;
	/**
	 * The white_ and yellow_ fields and the last field rise by one from white at 2131101040 to
	 * 2131101060, 21 fields in all. Names ending in white_alpha_ and white_no_alpha_ are separate
	 * fields with values of their own.
	 */
	public static int white = 2131101040;
	public static int white_alpha_10 = 2131101041;
	public static int white_alpha_30 = 2131101042;
	public static int white_alpha_50 = 2131101043;
	public static int white_alpha_60 = 2131101044;
	public static int white_alpha_70 = 2131101045;
	public static int white_ccffffff = 2131101046;
	public static int white_e9f1fe = 2131101047;
	public static int white_eeeeee = 2131101048;
	public static int white_f1f5fe = 2131101049;
	public static int white_f3f3f3_alpha0 = 2131101050;
	public static int white_f6fafd = 2131101051;
	public static int white_fafafa = 2131101052;
	public static int white_fcfcfd = 2131101053;
	public static int white_no_alpha_20 = 2131101054;
	public static int white_no_alpha_30 = 2131101055;
	public static int white_no_alpha_60 = 2131101056;
	public static int yellow_725947 = 2131101057;
	public static int yellow_error_FBF7EA = 2131101058;
	public static int yellow_fff2dc = 2131101059;
	/**
	 * capture_status_bar_color is the only field out of name order, placed after the yellow_
	 * fields. Its value, 2131101060, still continues the rise by one from yellow_fff2dc, so the
	 * numeric order holds to the end even where the name order does not.
	 */
	public static int capture_status_bar_color = 2131101060;
}
