/*
 * Holds the numeric view and resource id values used by the banner code as public static int
 * fields, grouped by name. The class is abstract and has only static members, so it works as a
 * namespace and is not instantiated directly.
 */
package banner;

public abstract class IdResources {
    /**
     * None of these fields is final, so they are not compile-time constants. They cannot be case
     * labels in a switch, and a reassignment anywhere is seen by every reader.
     */
    public static int accessibility_action_clickable_span = 2131361813;
    public static int accessibility_custom_action_31 = 2131361839;
    public static int accessibility_custom_action_30 = 2131361838;
    public static int accessibility_custom_action_29 = 2131361836;
    public static int accessibility_custom_action_28 = 2131361835;
    public static int accessibility_custom_action_27 = 2131361834;
    public static int accessibility_custom_action_26 = 2131361833;
    public static int accessibility_custom_action_25 = 2131361832;
    public static int accessibility_custom_action_24 = 2131361831;
    public static int accessibility_custom_action_23 = 2131361830;
    public static int accessibility_custom_action_22 = 2131361829;
    public static int accessibility_custom_action_21 = 2131361828;
    public static int accessibility_custom_action_20 = 2131361827;
    public static int accessibility_custom_action_19 = 2131361825;
    public static int accessibility_custom_action_18 = 2131361824;
    public static int accessibility_custom_action_17 = 2131361823;
    public static int accessibility_custom_action_16 = 2131361822;
    public static int accessibility_custom_action_15 = 2131361821;
    public static int accessibility_custom_action_14 = 2131361820;
    public static int accessibility_custom_action_13 = 2131361819;
    public static int accessibility_custom_action_12 = 2131361818;
    public static int accessibility_custom_action_11 = 2131361817;
    public static int accessibility_custom_action_10 = 2131361816;
    public static int accessibility_custom_action_9 = 2131361845;
    public static int accessibility_custom_action_8 = 2131361844;
    public static int accessibility_custom_action_7 = 2131361843;
    public static int accessibility_custom_action_6 = 2131361842;
    public static int accessibility_custom_action_5 = 2131361841;
    public static int accessibility_custom_action_4 = 2131361840;
    public static int accessibility_custom_action_3 = 2131361837;
    public static int accessibility_custom_action_2 = 2131361826;
    public static int accessibility_custom_action_1 = 2131361815;
    /**
     * The numbered custom-action ids rise in the text order of their names, not in numeric order.
     * _0 is 2131361814, _1 is 2131361815, _10 is 2131361816, and _2 only comes at 2131361826,
     * after _19. Never derive one of these ids by adding its suffix to another.
     */
    public static int accessibility_custom_action_0 = 2131361814;
    public static int action_image = 2131361863;
    public static int action_container = 2131361858;
    public static int action_divider = 2131361860;
    public static int action_text = 2131361870;
    public static int actions = 2131361871;
    public static int async = 2131361950;
    public static int blocking = 2131362010;
    public static int vp_main = 2131364451;
    public static int dialog_button = 2131362279;
    public static int rtl = 2131363323;
    public static int smooth = 2131363411;
    public static int vertical = 2131364076;
    public static int horizontal = 2131362523;
    public static int line1 = 2131362830;
    public static int line3 = 2131362831;
    public static int end = 2131362337;


    public static int worm = 2131364486;
    public static int normal = 2131363100;
    public static int invisible = 2131362578;
    public static int italic = 2131362581;
    public static int round_rect = 2131363319;
    public static int scale = 2131363346;
    public static int visible = 2131364440;
    public static int color = 2131362152;
    public static int circle = 2131362133;

    public static int gone = 2131362482;
    public static int dash = 2131362217;


    public static int icon = 2131362536;

    public static int time = 2131363582;

    public static int title = 2131363597;
    public static int right_icon = 2131363308;

    public static int text2 = 2131363553;
    public static int text = 2131363552;
    public static int chronometer = 2131362132;
    public static int forever = 2131362472;

    public static int item_touch_helper_previous_elevation = 2131362585;

    public static int right_side = 2131363309;
    public static int notification_background = 2131363103;
    /**
     * The tag_ ids follow the same name order, from tag_accessibility_actions at 2131363515 up to
     * tag_unhandled_key_listeners at 2131363528, with gaps between some of them.
     */
    public static int tag_transition_group = 2131363526;
    public static int tag_unhandled_key_event_manager = 2131363527;
    public static int tag_unhandled_key_listeners = 2131363528;
    public static int tag_accessibility_actions = 2131363515;
    public static int tag_accessibility_clickable_spans = 2131363516;
    public static int tag_accessibility_heading = 2131363517;
    public static int tag_accessibility_pane_title = 2131363518;
    public static int tag_screen_reader_focusable = 2131363523;
    public static int notification_main_column = 2131363104;
    public static int notification_main_column_container = 2131363105;
    public static int icon_group = 2131362538;

    /**
     * These three hold consecutive values, 2131363048 to 2131363050. Keep each name paired with
     * its own value rather than relying on the run.
     */
    public static int multi_page = 2131363048;
    public static int multi_page_overlap = 2131363049;
    public static int multi_page_scale = 2131363050;
    public static int center = 2131362108;

    public static int bvp_layout_indicator = 2131362072;
    public static int info = 2131362570;
    public static int start = 2131363464;
}
