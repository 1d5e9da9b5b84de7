/*
 * An AppCompat edit text that forwards its XML attributes to BackgroundHelper.apply after
 * construction, in both attribute-taking constructors.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import viewstyle.BackgroundHelper;

public class BLEditText extends AppCompatEditText {
    /**
     * Without an AttributeSet there is nothing to forward, so the helper is skipped.
     */
    public BLEditText(Context context) {
        super(context);
    }

    public BLEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }



    private void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }
}
