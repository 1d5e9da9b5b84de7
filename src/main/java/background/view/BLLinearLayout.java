/*
 * A LinearLayout whose attribute-taking constructors finish by passing context, attributes and the
 * view to BackgroundHelper.apply.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import viewstyle.BackgroundHelper;

public class BLLinearLayout extends LinearLayout {
    public BLLinearLayout(Context context) {
        super(context);
    }


    public BLLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    /**
     * Final and public; it can be called later with a fresh AttributeSet, and overriding it is
     * ruled out since constructors call it.
     */
    public final void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }
}
