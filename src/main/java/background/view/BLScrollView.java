/*
 * A ScrollView that calls BackgroundHelper.apply with its XML attributes in both attribute-taking
 * constructors.
 */
package background.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import viewstyle.BackgroundHelper;

public class BLScrollView extends ScrollView {

    /**
     * Instances made in code with only a Context skip the helper.
     */
    public BLScrollView(Context context) {
        super(context);
    }

    public BLScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context, attrs);
    }

    public BLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    /**
     * Final keeps the constructor call from dispatching to a subclass override.
     */
    public final void applyBackground(Context context, AttributeSet attrs) {
        BackgroundHelper.apply(context, attrs, this);
    }

}
