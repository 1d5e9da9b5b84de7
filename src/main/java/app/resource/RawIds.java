/*
 * Holds a single named integer constant, read statically and, being non-final, reassignable.
 */
package app.resource;

public abstract class RawIds {
    public static int picture_music = 2131886086;
}
