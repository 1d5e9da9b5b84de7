/*
 * A checkbox whose inflated form hands its XML attributes to BackgroundHelper.apply right after
 * the framework constructor runs; the code-only constructor skips that step.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import viewstyle.BackgroundHelper;

public class BLCheckBox extends AppCompatCheckBox {
    /**
     * No AttributeSet exists here, so the helper is not called.
     */
    public BLCheckBox(Context context) {
        super(context);
    }

    public BLCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }


    private void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }
}
