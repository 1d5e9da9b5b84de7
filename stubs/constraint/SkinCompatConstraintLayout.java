// Stand-in for Android-skin-support's SkinCompatConstraintLayout (the library is not served on Maven Central).
package constraint;

import android.content.Context;
import android.util.AttributeSet;
import androidx.constraintlayout.widget.ConstraintLayout;

import skin.BackgroundTintHelper;
import skin.SkinCompatSupport;

/**
 * ConstraintLayout whose background follows the current skin.
 */
public class SkinCompatConstraintLayout extends ConstraintLayout implements SkinCompatSupport {
    private final BackgroundTintHelper backgroundTintHelper;

    public SkinCompatConstraintLayout(Context context) {
        this(context, null);
    }

    public SkinCompatConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
