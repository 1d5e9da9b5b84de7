/*
 * Holds named integer constants for views and view tags as public static non-final fields, read
 * statically by other code. Names are sorted by character code, not by the numeric value of a
 * suffix. Values rise strictly with that order from 2131361813 to 2131364494, with many gaps and
 * no value repeated. That range is below every value in LayoutIds, RawIds and StringIds.
 */
package app.resource;

/**
 * The class is abstract with no abstract members, so it only holds static fields and cannot be
 * created with new. The fields are not final, so reads happen at run time and the names cannot be
 * switch case labels.
 */
public abstract class ViewIds {
    /**
     * This field comes first because "accessibility_a" sorts before "accessibility_c". Its value,
     * 2131361813, is the lowest in the class.
     */
    public static int accessibility_action_clickable_span = 2131361813;
    /**
     * The 32 accessibility_custom_action_ fields take consecutive values from 2131361814 to
     * 2131361845, but they follow the string order of the suffix, not its numeric order. _0 is
     * 2131361814, _1 is 2131361815, _10 is 2131361816 and _2 is only 2131361826. A suffix n
     * therefore cannot be turned into a value by adding n to a base.
     */
    public static int accessibility_custom_action_0 = 2131361814;
    public static int accessibility_custom_action_1 = 2131361815;
    public static int accessibility_custom_action_10 = 2131361816;
    public static int accessibility_custom_action_11 = 2131361817;
    public static int accessibility_custom_action_12 = 2131361818;
    public static int accessibility_custom_action_13 = 2131361819;
    public static int accessibility_custom_action_14 = 2131361820;
    public static int accessibility_custom_action_15 = 2131361821;
    public static int accessibility_custom_action_16 = 2131361822;
    public static int accessibility_custom_action_17 = 2131361823;
    public static int accessibility_custom_action_18 = 2131361824;
    public static int accessibility_custom_action_19 = 2131361825;
    public static int accessibility_custom_action_2 = 2131361826;
    public static int accessibility_custom_action_20 = 2131361827;
    public static int accessibility_custom_action_21 = 2131361828;
    public static int accessibility_custom_action_22 = 2131361829;
    public static int accessibility_custom_action_23 = 2131361830;
    public static int accessibility_custom_action_24 = 2131361831;
    public static int accessibility_custom_action_25 = 2131361832;
    public static int accessibility_custom_action_26 = 2131361833;
    public static int accessibility_custom_action_27 = 2131361834;
    public static int accessibility_custom_action_28 = 2131361835;
    public static int accessibility_custom_action_29 = 2131361836;
    public static int accessibility_custom_action_3 = 2131361837;
    public static int accessibility_custom_action_30 = 2131361838;
    public static int accessibility_custom_action_31 = 2131361839;
    public static int accessibility_custom_action_4 = 2131361840;
    public static int accessibility_custom_action_5 = 2131361841;
    public static int accessibility_custom_action_6 = 2131361842;
    public static int accessibility_custom_action_7 = 2131361843;
    public static int accessibility_custom_action_8 = 2131361844;
    public static int accessibility_custom_action_9 = 2131361845;
    /**
     * action_bar is 2131361851, six above accessibility_custom_action_9 at 2131361845. The action_
     * group itself skips values, for example from action_divider at 2131361860 to action_image at
     * 2131361863.
     */
    public static int action_bar = 2131361851;
    public static int action_bar_activity_content = 2131361852;
    public static int action_bar_container = 2131361853;
    public static int action_bar_root = 2131361854;
    public static int action_bar_spinner = 2131361855;
    public static int action_bar_subtitle = 2131361856;
    public static int action_bar_title = 2131361857;
    public static int action_container = 2131361858;
    public static int action_context_bar = 2131361859;
    public static int action_divider = 2131361860;
    public static int action_image = 2131361863;
    public static int action_menu_divider = 2131361864;
    public static int action_menu_presenter = 2131361865;
    public static int action_mode_bar = 2131361866;
    public static int action_mode_bar_stub = 2131361867;
    public static int action_mode_close_button = 2131361868;
    public static int action_text = 2131361870;
    public static int actions = 2131361871;
    public static int activity_chooser_view_content = 2131361874;
    public static int add = 2131361885;
    public static int alertTitle = 2131361909;
    public static int async = 2131361950;
    public static int auto = 2131361955;
    public static int back = 2131361967;
    public static int blocking = 2131362010;
    public static int bottom = 2131362019;
    public static int bottom_line = 2131362026;
    /**
     * btnCheck and btnOk come before btn_cancel because the upper-case 'C' and 'O' (67 and 79)
     * sort before '_' (95). The values follow that order: 2131362051, 2131362052 and then
     * 2131362054.
     */
    public static int btnCheck = 2131362051;
    public static int btnOk = 2131362052;
    public static int btn_cancel = 2131362054;
    public static int btn_commit = 2131362055;
    public static int buttonPanel = 2131362063;
    public static int cb_original = 2131362107;
    public static int check = 2131362126;
    public static int checkbox = 2131362130;
    public static int checked = 2131362131;
    public static int chronometer = 2131362132;
    public static int compatible = 2131362153;
    public static int container = 2131362167;
    public static int content = 2131362172;
    public static int contentPanel = 2131362173;
    public static int controls_shadow = 2131362178;
    public static int controls_wrapper = 2131362179;
    public static int custom = 2131362208;
    public static int customPanel = 2131362209;
    public static int decor_content_parent = 2131362234;
    public static int default_activity_button = 2131362235;
    public static int dialog_button = 2131362279;
    public static int edit_query = 2131362329;
    public static int end = 2131362337;
    public static int expand_activities_button = 2131362426;
    public static int expanded_menu = 2131362428;
    /**
     * The fill and fit names are each ordered Center, End, Start by their first differing letter.
     * Each trio has consecutive values: 2131362448 to 2131362450, and 2131362460 to 2131362462.
     */
    public static int fillCenter = 2131362448;
    public static int fillEnd = 2131362449;
    public static int fillStart = 2131362450;
    public static int fitCenter = 2131362460;
    public static int fitEnd = 2131362461;
    public static int fitStart = 2131362462;
    public static int folder_list = 2131362470;
    public static int forever = 2131362472;
    public static int fragment_container_view_tag = 2131362474;
    /**
     * ghost_view (2131362479) and ghost_view_holder (2131362480) are separate fields with adjacent
     * values, and neither is derived from the other.
     */
    public static int ghost_view = 2131362479;
    public static int ghost_view_holder = 2131362480;
    public static int group_divider = 2131362493;
    public static int home = 2131362520;
    public static int ib_delete = 2131362531;
    public static int icon = 2131362536;
    public static int icon_group = 2131362538;
    public static int image = 2131362550;
    /**
     * The five image_view_ fields are consecutive, 2131362556 to 2131362560. They are distinct
     * from state_aspect_ratio, state_rotate and state_scale further down, which hold 2131363471 to
     * 2131363473.
     */
    public static int image_view_crop = 2131362556;
    public static int image_view_logo = 2131362557;
    public static int image_view_state_aspect_ratio = 2131362558;
    public static int image_view_state_rotate = 2131362559;
    public static int image_view_state_scale = 2131362560;
    public static int info = 2131362570;
    public static int italic = 2131362581;
    public static int item_touch_helper_previous_elevation = 2131362585;
    /**
     * ivArrow, ivImage and ivPlay come before iv_play because upper-case letters sort before '_'.
     * ivPlay (2131362591) and iv_play (2131362750) differ only in case and an underscore, yet they
     * are 159 apart, so the exact spelling picks the value.
     */
    public static int ivArrow = 2131362587;
    public static int ivImage = 2131362589;
    public static int ivPlay = 2131362591;
    public static int iv_play = 2131362750;
    /**
     * These three fields hold 2131362812, 2131362814 and 2131362815. The skipped value 2131362813
     * is not held by any field in this class.
     */
    public static int layout_aspect_ratio = 2131362812;
    public static int layout_rotate_wheel = 2131362814;
    public static int layout_scale_wheel = 2131362815;
    public static int left = 2131362821;
    public static int left_back = 2131362823;
    /**
     * line1 and line3 have the adjacent values 2131362830 and 2131362831 even though their
     * suffixes skip 2, so a suffix does not predict a value.
     */
    public static int line1 = 2131362830;
    public static int line3 = 2131362831;
    public static int listMode = 2131362860;
    public static int list_item = 2131362868;
    public static int longImg = 2131362892;
    public static int menu_crop = 2131362929;
    public static int menu_loader = 2131362934;
    public static int message = 2131362935;
    public static int multiply = 2131363051;
    public static int musicSeekBar = 2131363057;
    /**
     * none (2131363099) is an ordinary nonzero value like every other field here, not a marker for
     * absence.
     */
    public static int none = 2131363099;
    public static int normal = 2131363100;
    public static int notification_background = 2131363103;
    public static int notification_main_column = 2131363104;
    public static int notification_main_column_container = 2131363105;
    public static int off = 2131363112;
    public static int on = 2131363115;
    public static int parentPanel = 2131363144;
    public static int parent_matrix = 2131363146;
    public static int performance = 2131363173;
    /**
     * pictureLeftBack comes before picture_id_camera_icon because 'L' sorts before '_'. The
     * picture_ fields then run from 2131363180 to 2131363191, skipping 2131363183 and 2131363189.
     */
    public static int pictureLeftBack = 2131363179;
    public static int picture_id_camera_icon = 2131363180;
    public static int picture_id_preview = 2131363181;
    public static int picture_id_preview_icon = 2131363182;
    public static int picture_recycler = 2131363184;
    public static int picture_right = 2131363185;
    public static int picture_title = 2131363186;
    public static int picture_tv_cancel = 2131363187;
    public static int picture_tv_ok = 2131363188;
    public static int picture_tv_photo = 2131363190;
    public static int picture_tv_video = 2131363191;
    public static int preview_image = 2131363241;
    public static int preview_pager = 2131363243;
    public static int progress_circular = 2131363262;
    public static int progress_horizontal = 2131363264;
    public static int radio = 2131363277;
    public static int right = 2131363306;
    public static int right_icon = 2131363308;
    public static int right_side = 2131363309;
    public static int rlAlbum = 2131363311;
    public static int rlSeekBar = 2131363312;
    public static int rootView = 2131363314;
    public static int rootViewBg = 2131363315;
    public static int rotate_scroll_wheel = 2131363317;
    public static int save_non_transition_alpha = 2131363343;
    public static int save_overlay_view = 2131363344;
    public static int scale_scroll_wheel = 2131363347;
    public static int screen = 2131363349;
    public static int scrollIndicatorDown = 2131363351;
    public static int scrollIndicatorUp = 2131363352;
    public static int scrollView = 2131363353;
    /**
     * The ten search_ fields take consecutive values, 2131363363 through 2131363372.
     */
    public static int search_badge = 2131363363;
    public static int search_bar = 2131363364;
    public static int search_button = 2131363365;
    public static int search_close_btn = 2131363366;
    public static int search_edit_frame = 2131363367;
    public static int search_go_btn = 2131363368;
    public static int search_mag_icon = 2131363369;
    public static int search_plate = 2131363370;
    public static int search_src_text = 2131363371;
    public static int search_voice_btn = 2131363372;
    public static int select_bar_layout = 2131363375;
    public static int select_dialog_listview = 2131363376;
    public static int shortcut = 2131363389;
    public static int spacer = 2131363439;
    public static int special_effects_controller_view_tag = 2131363442;
    public static int split_action_bar = 2131363445;
    public static int src_atop = 2131363451;
    public static int src_in = 2131363452;
    public static int src_over = 2131363453;
    public static int start = 2131363464;
    public static int state_aspect_ratio = 2131363471;
    public static int state_rotate = 2131363472;
    public static int state_scale = 2131363473;
    public static int submenuarrow = 2131363487;
    public static int submit_area = 2131363488;
    public static int tabMode = 2131363511;
    /**
     * The tag_ fields run from 2131363515 to 2131363529 but skip 2131363519 and 2131363525, so 13
     * fields cover a span of 15 values.
     */
    public static int tag_accessibility_actions = 2131363515;
    public static int tag_accessibility_clickable_spans = 2131363516;
    public static int tag_accessibility_heading = 2131363517;
    public static int tag_accessibility_pane_title = 2131363518;
    public static int tag_on_apply_window_listener = 2131363520;
    public static int tag_on_receive_content_listener = 2131363521;
    public static int tag_on_receive_content_mime_types = 2131363522;
    public static int tag_screen_reader_focusable = 2131363523;
    public static int tag_state_description = 2131363524;
    public static int tag_transition_group = 2131363526;
    public static int tag_unhandled_key_event_manager = 2131363527;
    public static int tag_unhandled_key_listeners = 2131363528;
    public static int tag_window_insets_animation_callback = 2131363529;
    /**
     * text, text2, textSpacerNoButtons and textSpacerNoTitle show that a name sorts before its own
     * extensions and that digits sort before upper-case letters: '2' is 50 and 'S' is 83.
     */
    public static int text = 2131363552;
    public static int text2 = 2131363553;
    public static int textSpacerNoButtons = 2131363556;
    public static int textSpacerNoTitle = 2131363557;
    /**
     * The text_view_ fields hold 2131363567 to 2131363569. They come after the textSpacer names
     * because '_' (95) is above 'S' (83).
     */
    public static int text_view_crop = 2131363567;
    public static int text_view_rotate = 2131363568;
    public static int text_view_scale = 2131363569;
    public static int time = 2131363582;
    /**
     * title, titleBar and titleDividerNoCustom are consecutive, 2131363597 to 2131363599.
     * title_template jumps to 2131363607 because '_' sorts after the upper-case 'B' and 'D'.
     */
    public static int title = 2131363597;
    public static int titleBar = 2131363598;
    public static int titleDividerNoCustom = 2131363599;
    public static int title_template = 2131363607;
    public static int toolbar = 2131363629;
    public static int toolbar_title = 2131363630;
    public static int top = 2131363633;
    public static int topPanel = 2131363634;
    public static int top_line = 2131363640;
    /**
     * The transition_ fields hold 2131363674, 2131363676, 2131363678, 2131363679 and 2131363680,
     * so five names cover a span of seven values.
     */
    public static int transition_current_scene = 2131363674;
    public static int transition_layout_save = 2131363676;
    public static int transition_position = 2131363678;
    public static int transition_scene_layoutid_cache = 2131363679;
    public static int transition_transform = 2131363680;
    /**
     * tvTitle (2131363694) comes before tv_PlayPause (2131363695) because 'T' sorts before '_'.
     * tv_PlayPause, tv_Quit and tv_Stop all come before tv_confirm (2131363767) because upper-case
     * letters sort before lower-case ones.
     */
    public static int tvTitle = 2131363694;
    public static int tv_PlayPause = 2131363695;
    public static int tv_Quit = 2131363696;
    public static int tv_Stop = 2131363697;
    public static int tv_confirm = 2131363767;
    public static int tv_content = 2131363774;
    public static int tv_empty = 2131363835;
    /**
     * tv_media_num (2131363887) comes before the three tv_music fields because 'e' sorts before
     * 'u'. Those three fields are consecutive, 2131363935 to 2131363937.
     */
    public static int tv_media_num = 2131363887;
    public static int tv_musicStatus = 2131363935;
    public static int tv_musicTime = 2131363936;
    public static int tv_musicTotal = 2131363937;
    /**
     * ucrop (2131364052), ucrop_frame and ucrop_photobox are consecutive. This ucrop_photobox is a
     * separate field from ucrop_activity_photobox and ucrop_fragment_photobox in LayoutIds.
     */
    public static int ucrop = 2131364052;
    public static int ucrop_frame = 2131364053;
    public static int ucrop_photobox = 2131364054;
    public static int unchecked = 2131364057;
    public static int uniform = 2131364058;
    public static int up = 2131364061;
    public static int video = 2131364078;
    public static int video_line = 2131364087;
    public static int video_view = 2131364092;
    public static int viewBorder = 2131364093;
    public static int viewClickMask = 2131364094;
    /**
     * The view_ fields are spread widely. view_count_tag is 2131364223 and view_index_tag is
     * 2131364285, 62 apart, and view_overlay (2131364328) and view_tag (2131364372) follow, so
     * neighbouring names can be dozens of values apart.
     */
    public static int view_count_tag = 2131364223;
    public static int view_index_tag = 2131364285;
    public static int view_overlay = 2131364328;
    public static int view_tag = 2131364372;
    /**
     * The four view_tree_ fields are consecutive, 2131364384 to 2131364387.
     */
    public static int view_tree_lifecycle_owner = 2131364384;
    public static int view_tree_on_back_pressed_dispatcher_owner = 2131364385;
    public static int view_tree_saved_state_registry_owner = 2131364386;
    public static int view_tree_view_model_store_owner = 2131364387;
    public static int visible_removing_fragment_view_tag = 2131364441;
    /**
     * wrap_content (2131364488) comes before the wrapper_ names because '_' (95) sorts below 'p'
     * (112). The four wrapper_ fields end the class at 2131364491 to 2131364494, the highest
     * values here. controls_wrapper near the top is an unrelated field holding 2131362179.
     */
    public static int wrap_content = 2131364488;
    public static int wrapper_controls = 2131364491;
    public static int wrapper_reset_rotate = 2131364492;
    public static int wrapper_rotate_by_angle = 2131364493;
    public static int wrapper_states = 2131364494;
}
