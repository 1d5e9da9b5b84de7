/*
 * A GridLayout that hands the attributes from XML inflation to BackgroundHelper.apply; the plain
 * Context constructor does not.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

import viewstyle.BackgroundHelper;

public class BLGridLayout extends GridLayout {
    public BLGridLayout(Context context) {
        super(context);
    }

    public BLGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    /**
     * Final, so the call made from the constructors cannot reach a subclass override before that
     * subclass is initialized.
     */
    public final void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }

}
