/*
 * Keeps layout resource id values as non-final static ints in an abstract holder, so they are not
 * compile-time constants and cannot be switch case labels.
 */
package banner;

public abstract class LayoutResources {
    public static int bvp_layout = 2131558522;
    public static int notification_action = 2131558920;
    public static int notification_action_tombstone = 2131558921;

    public static int notification_template_custom_big = 2131558928;
    public static int notification_template_icon_group = 2131558929;

    public static int custom_dialog = 2131558597;
    public static int notification_template_part_chronometer = 2131558933;
    public static int notification_template_part_time = 2131558934;
}
