/*
 * Maps view, tag and option names to int ids as public static fields, in the same shape as the
 * layout table. Entries follow case-sensitive ASCII order of their names, where upper-case letters
 * sort before '_' and '_' sorts before lower-case letters. Their values rise strictly in that same
 * order, so no two names share an id. Values skip freely between entries. Because the fields are
 * not final, code that uses them reads the current value at run time.
 */
package app.res;

/**
 * Has nothing but static fields, so it serves only as a namespace for these ids.
 */
public abstract class ViewIds {
   /**
    * The single accessibility_action entry sorts before the custom ones because 'a' precedes 'c'.
    * Its value, 0x7f0a0015, sits just below the first custom action.
    */
   public static int accessibility_action_clickable_span = 0x7f0a0015;
   /**
    * The 32 custom action ids, with suffixes 0 to 31, fill 0x7f0a0016 through 0x7f0a0035 with no
    * gap: 0x35 minus 0x16 is 31, one step per suffix.
    */
   public static int accessibility_custom_action_0 = 0x7f0a0016;
   public static int accessibility_custom_action_1 = 0x7f0a0017;
   /**
    * Suffixes sort as text, not as numbers, so _10 (0x7f0a0018) directly follows _1 (0x7f0a0017).
    * As a result, _0's value plus 10 is 0x7f0a0020, which belongs to _18, not _10.
    */
   public static int accessibility_custom_action_10 = 0x7f0a0018;
   public static int accessibility_custom_action_11 = 0x7f0a0019;
   public static int accessibility_custom_action_12 = 0x7f0a001a;
   public static int accessibility_custom_action_13 = 0x7f0a001b;
   public static int accessibility_custom_action_14 = 0x7f0a001c;
   public static int accessibility_custom_action_15 = 0x7f0a001d;
   public static int accessibility_custom_action_16 = 0x7f0a001e;
   public static int accessibility_custom_action_17 = 0x7f0a001f;
   public static int accessibility_custom_action_18 = 0x7f0a0020;
   public static int accessibility_custom_action_19 = 0x7f0a0021;
   public static int accessibility_custom_action_2 = 0x7f0a0022;
   public static int accessibility_custom_action_20 = 0x7f0a0023;
   public static int accessibility_custom_action_21 = 0x7f0a0024;
   public static int accessibility_custom_action_22 = 0x7f0a0025;
   public static int accessibility_custom_action_23 = 0x7f0a0026;
   public static int accessibility_custom_action_24 = 0x7f0a0027;
   public static int accessibility_custom_action_25 = 0x7f0a0028;
   public static int accessibility_custom_action_26 = 0x7f0a0029;
   public static int accessibility_custom_action_27 = 0x7f0a002a;
   public static int accessibility_custom_action_28 = 0x7f0a002b;
   public static int accessibility_custom_action_29 = 0x7f0a002c;
   public static int accessibility_custom_action_3 = 0x7f0a002d;
   public static int accessibility_custom_action_30 = 0x7f0a002e;
   public static int accessibility_custom_action_31 = 0x7f0a002f;
   public static int accessibility_custom_action_4 = 0x7f0a0030;
   public static int accessibility_custom_action_5 = 0x7f0a0031;
   public static int accessibility_custom_action_6 = 0x7f0a0032;
   public static int accessibility_custom_action_7 = 0x7f0a0033;
   public static int accessibility_custom_action_8 = 0x7f0a0034;
   public static int accessibility_custom_action_9 = 0x7f0a0035;
   /**
    * Values jump from 0x7f0a0035 to 0x7f0a003b between the accessibility and action_bar entries,
    * and no name in this class holds the skipped values.
    */
   public static int action_bar = 0x7f0a003b;
   public static int action_bar_activity_content = 0x7f0a003c;
   public static int action_bar_container = 0x7f0a003d;
   public static int action_bar_root = 0x7f0a003e;
   public static int action_bar_spinner = 0x7f0a003f;
   public static int action_bar_subtitle = 0x7f0a0040;
   public static int action_bar_title = 0x7f0a0041;
   public static int action_container = 0x7f0a0042;
   public static int action_context_bar = 0x7f0a0043;
   public static int action_divider = 0x7f0a0044;
   /**
    * action_image follows action_divider with a skip of three (0x44 to 0x47), so a field's
    * position in the list does not give its value.
    */
   public static int action_image = 0x7f0a0047;
   public static int action_menu_divider = 0x7f0a0048;
   public static int action_menu_presenter = 0x7f0a0049;
   public static int action_mode_bar = 0x7f0a004a;
   public static int action_mode_bar_stub = 0x7f0a004b;
   public static int action_mode_close_button = 0x7f0a004c;
   public static int action_text = 0x7f0a004e;
   /**
    * actions sorts after action_text because '_' comes before 's'. activity_chooser_view_content
    * sorts after actions because 'o' precedes 'v' at the fifth letter.
    */
   public static int actions = 0x7f0a004f;
   public static int activity_chooser_view_content = 0x7f0a0052;
   public static int add = 0x7f0a005d;
   public static int adjust_height = 0x7f0a006d;
   public static int adjust_width = 0x7f0a006e;
   /**
    * alertTitle is the first mixed-case name. Its place among the lower-case names is already
    * decided at the second letter, where 'l' follows the 'd' of adjust_width.
    */
   public static int alertTitle = 0x7f0a0075;
   public static int async = 0x7f0a009e;
   public static int auto = 0x7f0a00a3;
   public static int blocking = 0x7f0a00da;
   public static int bottom = 0x7f0a00e3;
   public static int buttonPanel = 0x7f0a010f;
   public static int center = 0x7f0a013c;
   public static int checkbox = 0x7f0a0152;
   public static int checked = 0x7f0a0153;
   public static int chronometer = 0x7f0a0154;
   public static int classic = 0x7f0a015c;
   public static int compatible = 0x7f0a0169;
   public static int content = 0x7f0a017c;
   public static int contentPanel = 0x7f0a017d;
   public static int custom = 0x7f0a01a0;
   public static int customPanel = 0x7f0a01a1;
   public static int dark = 0x7f0a01a6;
   public static int decor_content_parent = 0x7f0a01ba;
   public static int default_activity_button = 0x7f0a01bb;
   public static int dialog_button = 0x7f0a01e7;
   public static int edit_query = 0x7f0a0219;
   public static int expand_activities_button = 0x7f0a027a;
   public static int expanded_menu = 0x7f0a027c;
   /**
    * fillCenter to fillStart and fitCenter to fitStart form two runs of three consecutive values,
    * 0x290 to 0x292 and 0x29c to 0x29e. fill precedes fit because 'l' precedes 't'.
    */
   public static int fillCenter = 0x7f0a0290;
   public static int fillEnd = 0x7f0a0291;
   public static int fillStart = 0x7f0a0292;
   public static int fitCenter = 0x7f0a029c;
   public static int fitEnd = 0x7f0a029d;
   public static int fitStart = 0x7f0a029e;
   public static int forever = 0x7f0a02a8;
   public static int fragment_container_view_tag = 0x7f0a02aa;
   public static int grid = 0x7f0a02b5;
   public static int group_divider = 0x7f0a02bd;
   public static int home = 0x7f0a02d8;
   public static int icon = 0x7f0a02e8;
   public static int icon_group = 0x7f0a02ea;
   public static int icon_only = 0x7f0a02ec;
   public static int image = 0x7f0a02f6;
   public static int info = 0x7f0a030a;
   public static int italic = 0x7f0a0315;
   public static int ivFlashlight = 0x7f0a031c;
   public static int left = 0x7f0a0405;
   public static int light = 0x7f0a040a;
   /**
    * line, line1 and line3 take three consecutive values. A name sorts before any longer name that
    * extends it, so line comes before line1.
    */
   public static int line = 0x7f0a040d;
   public static int line1 = 0x7f0a040e;
   public static int line3 = 0x7f0a040f;
   public static int listMode = 0x7f0a042c;
   public static int list_item = 0x7f0a0434;
   public static int message = 0x7f0a0477;
   public static int multiply = 0x7f0a04eb;
   public static int none = 0x7f0a051b;
   public static int normal = 0x7f0a051c;
   public static int notification_background = 0x7f0a051f;
   public static int notification_main_column = 0x7f0a0520;
   public static int notification_main_column_container = 0x7f0a0521;
   public static int off = 0x7f0a0528;
   public static int on = 0x7f0a052b;
   public static int parentPanel = 0x7f0a0548;
   public static int performance = 0x7f0a0565;
   public static int popular = 0x7f0a05a0;
   public static int previewView = 0x7f0a05a8;
   public static int progress_circular = 0x7f0a05be;
   public static int progress_horizontal = 0x7f0a05c0;
   public static int radio = 0x7f0a05cd;
   public static int right = 0x7f0a05ea;
   public static int right_icon = 0x7f0a05ec;
   public static int right_side = 0x7f0a05ed;
   public static int screen = 0x7f0a0615;
   /**
    * scrollIndicatorDown and scrollIndicatorUp precede scrollView because 'I' precedes 'V'. The
    * three take 0x617 to 0x619 in a row.
    */
   public static int scrollIndicatorDown = 0x7f0a0617;
   public static int scrollIndicatorUp = 0x7f0a0618;
   public static int scrollView = 0x7f0a0619;
   public static int search_badge = 0x7f0a0623;
   public static int search_bar = 0x7f0a0624;
   public static int search_button = 0x7f0a0625;
   public static int search_close_btn = 0x7f0a0626;
   public static int search_edit_frame = 0x7f0a0627;
   public static int search_go_btn = 0x7f0a0628;
   public static int search_mag_icon = 0x7f0a0629;
   public static int search_plate = 0x7f0a062a;
   public static int search_src_text = 0x7f0a062b;
   public static int search_voice_btn = 0x7f0a062c;
   public static int select_dialog_listview = 0x7f0a0630;
   public static int shortcut = 0x7f0a063d;
   public static int spacer = 0x7f0a066f;
   public static int special_effects_controller_view_tag = 0x7f0a0672;
   public static int split_action_bar = 0x7f0a0675;
   public static int src_atop = 0x7f0a067b;
   public static int src_in = 0x7f0a067c;
   public static int src_over = 0x7f0a067d;
   public static int standard = 0x7f0a0687;
   public static int submenuarrow = 0x7f0a069f;
   public static int submit_area = 0x7f0a06a0;
   public static int tabMode = 0x7f0a06b7;
   /**
    * The tag_ entries fall into three contiguous blocks: 0x6bb to 0x6be, 0x6c0 to 0x6c4, and 0x6c6
    * to 0x6c9. No name here holds 0x6bf or 0x6c5.
    */
   public static int tag_accessibility_actions = 0x7f0a06bb;
   public static int tag_accessibility_clickable_spans = 0x7f0a06bc;
   public static int tag_accessibility_heading = 0x7f0a06bd;
   public static int tag_accessibility_pane_title = 0x7f0a06be;
   public static int tag_on_apply_window_listener = 0x7f0a06c0;
   public static int tag_on_receive_content_listener = 0x7f0a06c1;
   public static int tag_on_receive_content_mime_types = 0x7f0a06c2;
   public static int tag_screen_reader_focusable = 0x7f0a06c3;
   public static int tag_state_description = 0x7f0a06c4;
   public static int tag_transition_group = 0x7f0a06c6;
   public static int tag_unhandled_key_event_manager = 0x7f0a06c7;
   public static int tag_unhandled_key_listeners = 0x7f0a06c8;
   public static int tag_window_insets_animation_callback = 0x7f0a06c9;
   public static int text = 0x7f0a06e0;
   /**
    * '2' (0x32) sorts below 'S' (0x53), so text2 comes before textSpacerNoButtons.
    */
   public static int text2 = 0x7f0a06e1;
   public static int textSpacerNoButtons = 0x7f0a06e4;
   public static int textSpacerNoTitle = 0x7f0a06e5;
   public static int time = 0x7f0a06fe;
   public static int title = 0x7f0a070d;
   /**
    * titleDividerNoCustom (0x70f) comes before title_template (0x717) because 'D' (0x44) sorts
    * below '_' (0x5f). A case-insensitive sort, or one that puts underscores last, would swap
    * them.
    */
   public static int titleDividerNoCustom = 0x7f0a070f;
   public static int title_template = 0x7f0a0717;
   public static int top = 0x7f0a0731;
   public static int topPanel = 0x7f0a0732;
   public static int unchecked = 0x7f0a08d9;
   public static int uniform = 0x7f0a08da;
   public static int up = 0x7f0a08dd;
   /**
    * The view_tree_ names precede viewfinderView because '_' (0x5f) sorts below 'f' (0x66). The
    * four owner entries take 0xa20 to 0xa23 in a row.
    */
   public static int view_tree_lifecycle_owner = 0x7f0a0a20;
   public static int view_tree_on_back_pressed_dispatcher_owner = 0x7f0a0a21;
   public static int view_tree_saved_state_registry_owner = 0x7f0a0a22;
   public static int view_tree_view_model_store_owner = 0x7f0a0a23;
   public static int viewfinderView = 0x7f0a0a56;
   public static int visible_removing_fragment_view_tag = 0x7f0a0a59;
   public static int wide = 0x7f0a0a7e;
   /**
    * wrap_content holds the largest value, 0x7f0a0a88, and ends the table. A name that sorts after
    * it needs a larger value to keep both orders.
    */
   public static int wrap_content = 0x7f0a0a88;
}
