/*
 * Lists named int constants for string-style names as non-final public static fields with no
 * methods or state, read directly by field name; the values rise in the same order as the names.
 */
package app.resource2;

/**
 * Abstract with only static fields, so it cannot be instantiated directly and works purely as a
 * namespace.
 */
public abstract class StringRes {

    /**
     * The one upper-case name sits first and has the lowest value; the abc_ run then rises by one
     * from 2131952974 to 2131953000.
     */
    public static int ANDROID_BACKGROUND_ACTIVE_NOTICE_ALIVE = 2131951674;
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
    /**
     * The last two values, 2131953530 and 2131953562, are far apart from the abc_ run and from
     * each other.
     */
    public static int search_menu_title = 2131953530;
    public static int status_bar_notification_info_overflow = 2131953562;

}
