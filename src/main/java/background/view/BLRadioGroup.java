/*
 * A RadioGroup that passes its inflation attributes to BackgroundHelper.apply; only the Context
 * and Context-plus-AttributeSet constructors are declared.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import viewstyle.BackgroundHelper;

public class BLRadioGroup extends RadioGroup {
    /**
     * No attributes, so no helper call.
     */
    public BLRadioGroup(Context context) {
        super(context);
    }

    public BLRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    public final void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }


}
