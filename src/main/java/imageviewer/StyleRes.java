/*
 * Numeric style resource ids for the viewer's dialog theme, an animation and a text style.
 */
package imageviewer;

public abstract class StyleRes {
    public static int Animation_Keep = 2132017158;
    public static int Theme_Light_NoTitle_ViewerDialog = 2132017802;
    public static int MessageTextDetail = 2132017525;
}
