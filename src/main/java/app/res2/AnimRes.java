/*
 * Maps animation names to int identifiers through public static fields on an abstract class with
 * no methods, so callers read them as AnimRes.name and cannot instantiate the class itself.
 */
package app.res2;

public abstract class AnimRes {
    public static int anim_enter_from_left = 0x7f01000c;
    public static int anim_enter_from_right = 0x7f01000d;
    public static int anim_exit_to_left = 0x7f01000e;
    public static int anim_exit_to_left_fast = 0x7f01000f;
    public static int anim_exit_to_right = 0x7f010010;
    public static int anim_exit_to_right_fast = 0x7f010011;
    public static int anim_fade_in = 0x7f010012;
    public static int anim_fade_out = 0x7f010013;
    /**
     * Values rise in declaration order but skip numbers: anim_fade_out is 0x7f010013 and
     * anim_keep_position is 0x7f010015, so an identifier cannot be found by adding one to its
     * neighbour's.
     */
    public static int anim_keep_position = 0x7f010015;
    public static int anim_trans_in = 0x7f010016;
    public static int anim_trans_out = 0x7f010017;
    public static int close_bottom_left = 0x7f010024;
    public static int close_bottom_right = 0x7f010025;
    public static int close_top_left = 0x7f010026;
    public static int close_top_right = 0x7f010027;
    public static int dialog_bottom_down = 0x7f01002c;
    public static int dialog_bottom_up = 0x7f01002d;
    public static int open_bottom_left = 0x7f010042;
    public static int open_bottom_right = 0x7f010043;
    public static int open_top_left = 0x7f010044;
    public static int open_top_right = 0x7f010045;
    public static int pop_bottom_down = 0x7f010050;
    public static int pop_bottom_up = 0x7f010051;
}
