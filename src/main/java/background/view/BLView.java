/*
 * A plain View that, when inflated, passes its attributes and itself to BackgroundHelper.apply
 * right after View's constructor runs.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import viewstyle.BackgroundHelper;

public class BLView extends View {
    /**
     * No AttributeSet, so no helper call.
     */
    public BLView(Context context) {
        super(context);
    }


    public BLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }



    /**
     * Public, so it can be re-run with other attributes.
     */
    public final void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }
}
