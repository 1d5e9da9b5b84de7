/*
 * Holds string resource IDs as public static, non-final int fields.
 */
package app.video.res;

public abstract class StringRes {
    public static int jump_ad = 2131953227;
    public static int no_net = 2131953448;
    public static int no_url = 2131953450;
    public static int tips_not_wifi = 2131953566;
    public static int tips_not_wifi_cancel = 2131953567;
    public static int tips_not_wifi_confirm = 2131953568;
}
