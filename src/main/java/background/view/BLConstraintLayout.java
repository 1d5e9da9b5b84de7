/*
 * A ConstraintLayout that, when inflated from XML, passes its attributes and itself to
 * BackgroundHelper.apply once the superclass constructor has finished.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import viewstyle.BackgroundHelper;

public class BLConstraintLayout extends ConstraintLayout {
    /**
     * Built in code with no attributes, so applyBackground is not called.
     */
    public BLConstraintLayout(Context context) {
        super(context);
    }

    public BLConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }



    /**
     * Private, so only the constructors can trigger it.
     */
    private void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }
}
