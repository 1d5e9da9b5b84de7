/*
 * A FrameLayout whose XML constructors call BackgroundHelper.apply with their attributes after
 * super returns.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import viewstyle.BackgroundHelper;

public class BLFrameLayout extends FrameLayout {
    public BLFrameLayout(Context context) {
        super(context);
    }

    public BLFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    /**
     * Public and final: callers may invoke it again with another AttributeSet, and subclasses
     * cannot change what the constructors run.
     */
    public final void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }

}
