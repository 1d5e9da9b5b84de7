/*
 * Holds the viewer's tunables as public static fields with defaults, read through final getters on
 * one shared instance. Because the fields are public and static, any code can change them, and
 * each getter returns the current value at once. ViewerAnimator reads the animation duration and
 * top inset from here.
 */
package viewer.anim;

import android.graphics.Color;

public final class ViewerSettings {

    public static boolean enabled = true;
    public static long animationDuration = 200;
    public static int maxSwipeDistance = 100;
    public static int spanCount = 1;
    public static float maxZoom = 4;
    /**
     * Defaults to 0 and is subtracted from screen y when ViewerAnimator sets the target view's top
     * margin.
     */
    public static int topInset;
    public static int startOffsetX;
    public static int backgroundColor = Color.BLACK;
    public static float dragThreshold = 0.12f;
    /**
     * Copied from animationDuration once, at class initialization, so later changes to
     * animationDuration do not reach it.
     */
    public static long dismissDuration = animationDuration;
    public static int scaleMode = 1;
    public static boolean autoPlay = true;

    public static final ViewerSettings instance = new ViewerSettings();

    public final boolean isEnabled() {
        return enabled;
    }

    public final float getDragThreshold() {
        return dragThreshold;
    }

    public final long getDismissDuration() {
        return dismissDuration;
    }

    public final long getAnimationDuration() {
        return animationDuration;
    }

    public final int getSpanCount() {
        return spanCount;
    }

    public final int getScaleMode() {
        return scaleMode;
    }

    public final boolean isAutoPlay() {
        return autoPlay;
    }

    public final float getMaxZoom() {
        return maxZoom;
    }

    public final int getTopInset() {
        return topInset;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final int getStartOffsetX() {
        return startOffsetX;
    }
}
