// Stand-in for Android-skin-support's SkinCompatLinearLayout (the library is not served on Maven Central).
package appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import skin.BackgroundTintHelper;
import skin.SkinCompatSupport;

/**
 * LinearLayout whose background follows the current skin.
 */
public class SkinCompatLinearLayout extends LinearLayout implements SkinCompatSupport {
    private final BackgroundTintHelper backgroundTintHelper;

    public SkinCompatLinearLayout(Context context) {
        this(context, null);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundTintHelper = new BackgroundTintHelper(this);
        backgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // Null while the super constructor runs.
        if (backgroundTintHelper != null) backgroundTintHelper.onSetBackgroundResource(resId);
    }

    @Override
    public void applySkin() {
        if (backgroundTintHelper != null) backgroundTintHelper.applySkin();
    }
}
