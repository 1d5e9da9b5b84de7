/*
 * An AppCompat radio button that feeds its XML attributes to BackgroundHelper.apply after
 * construction.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import viewstyle.BackgroundHelper;

public class BLRadioButton extends AppCompatRadioButton {

    /**
     * Created without attributes, so no helper call.
     */
    public BLRadioButton(Context context) {
        super(context);
    }

    public BLRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    /**
     * Private: only the two attribute-taking constructors reach it, once each.
     */
    private void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }
}
