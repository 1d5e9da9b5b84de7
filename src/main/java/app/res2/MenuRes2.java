/*
 * Maps four menu names to the consecutive int ids 2131689472 through 2131689475 using mutable
 * public static fields.
 */
package app.res2;

/**
 * Menu resource ids.
 */
public abstract class MenuRes2 {

    public static int bottom_nav_menu = 2131689472;

    public static int chat_pop_float_menu = 2131689473;

    public static int download_share_list_pop_float_menu = 2131689474;

    public static int greetings_pop_float_menu = 2131689475;
}
