/*
 * Holds two attribute-ID arrays, download and play, each followed by int fields that give a named
 * attribute's index within that array.
 */
package app.video.res;

public abstract class StyleableRes {
    public static int[] download = new int[]{2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342};
    /**
     * For example, download_download_line_color is 2, so download[2] is its attribute ID, and
     * index 2 reads that attribute from a TypedArray obtained with download.
     */
    public static int download_download_bg_line_color = 0;
    public static int download_download_bg_line_width = 1;
    public static int download_download_line_color = 2;
    public static int download_download_line_width = 3;
    public static int download_download_text_color = 4;
    public static int download_download_text_size = 5;
    public static int[] play = new int[]{2130970123, 2130970124, 2130970126, 2130970127};
    public static int play_play_bg_line_color = 0;
    public static int play_play_bg_line_width = 1;
    public static int play_play_line_color = 2;
    public static int play_play_line_width = 3;
}
