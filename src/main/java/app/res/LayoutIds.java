/*
 * Holds layout resource ids as public static int fields of an abstract class. Values rise strictly
 * in file order, and names follow the same ASCII order, so the list is sorted both ways and no two
 * names share an id. The fields are not final, so callers read their values at run time instead of
 * having them inlined, and the fields cannot serve as switch case labels.
 */
package app.res;

/**
 * Abstract, so it cannot be instantiated; only its static fields carry meaning.
 */
public abstract class LayoutIds {
   /**
    * The 28 abc_ entries run without a gap, one step per name, from 0x7f0d0000 here to 0x7f0d001b
    * at abc_tooltip.
    */
   public static int abc_action_bar_title_item = 0x7f0d0000;
   public static int abc_action_bar_up_container = 0x7f0d0001;
   public static int abc_action_menu_item_layout = 0x7f0d0002;
   public static int abc_action_menu_layout = 0x7f0d0003;
   public static int abc_action_mode_bar = 0x7f0d0004;
   public static int abc_action_mode_close_item_material = 0x7f0d0005;
   public static int abc_activity_chooser_view = 0x7f0d0006;
   public static int abc_activity_chooser_view_list_item = 0x7f0d0007;
   public static int abc_alert_dialog_button_bar_material = 0x7f0d0008;
   public static int abc_alert_dialog_material = 0x7f0d0009;
   public static int abc_alert_dialog_title_material = 0x7f0d000a;
   public static int abc_cascading_menu_item_layout = 0x7f0d000b;
   public static int abc_dialog_title_material = 0x7f0d000c;
   public static int abc_expanded_menu_layout = 0x7f0d000d;
   public static int abc_list_menu_item_checkbox = 0x7f0d000e;
   public static int abc_list_menu_item_icon = 0x7f0d000f;
   public static int abc_list_menu_item_layout = 0x7f0d0010;
   public static int abc_list_menu_item_radio = 0x7f0d0011;
   public static int abc_popup_menu_header_item_layout = 0x7f0d0012;
   public static int abc_popup_menu_item_layout = 0x7f0d0013;
   public static int abc_screen_content_include = 0x7f0d0014;
   public static int abc_screen_simple = 0x7f0d0015;
   public static int abc_screen_simple_overlay_action_mode = 0x7f0d0016;
   public static int abc_screen_toolbar = 0x7f0d0017;
   public static int abc_search_dropdown_item_icons_2line = 0x7f0d0018;
   public static int abc_search_view = 0x7f0d0019;
   public static int abc_select_dialog_material = 0x7f0d001a;
   public static int abc_tooltip = 0x7f0d001b;
   /**
    * After the abc_ block the values jump from 0x7f0d001b to 0x7f0d007b, so neighbouring ids need
    * not be consecutive. To keep both orders, a new entry needs a value between those of its
    * neighbours.
    */
   public static int camera_scan = 0x7f0d007b;
   public static int custom_dialog = 0x7f0d00c5;
   public static int ml_barcode_camera_scan = 0x7f0d01d7;
   public static int ml_qrcode_camera_scan = 0x7f0d01d8;
   public static int notification_action = 0x7f0d0208;
   public static int notification_action_tombstone = 0x7f0d0209;
   public static int notification_template_custom_big = 0x7f0d0210;
   public static int notification_template_icon_group = 0x7f0d0211;
   public static int notification_template_part_chronometer = 0x7f0d0215;
   public static int notification_template_part_time = 0x7f0d0216;
   public static int select_dialog_item_material = 0x7f0d023d;
   public static int select_dialog_multichoice_material = 0x7f0d023e;
   public static int select_dialog_singlechoice_material = 0x7f0d023f;
   public static int support_simple_spinner_dropdown_item = 0x7f0d0242;
}
