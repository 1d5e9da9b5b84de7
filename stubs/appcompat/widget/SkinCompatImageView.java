// Stand-in for Android-skin-support's SkinCompatImageView (the library is not served on Maven Central).
package appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import skin.BackgroundTintHelper;
import skin.ResourceColors;
import skin.SkinAttrResolver;
import skin.SkinCompatSupport;

/**
 * AppCompatImageView whose background and image resource follow the current skin.
 */
public class SkinCompatImageView extends AppCompatImageView implements SkinCompatSupport {
    /**
     * Only android:src is read here; the library's image helper also reads app:srcCompat.
     */
    private static final int[] ATTRS = {android.R.attr.src};

    private final BackgroundTintHelper backgroundTintHelper;
    private int srcResId = 0;

    public SkinCompatImageView(Context context) {
        this(context, null);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundTintHelper = new BackgroundTintHelper(this);
        backgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            srcResId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // Null while the super constructor runs.
        if (backgroundTintHelper != null) backgroundTintHelper.onSetBackgroundResource(resId);
    }

    @Override
    public void setImageResource(int resId) {
        srcResId = resId;
        super.setImageResource(resId);
    }

    @Override
    public void applySkin() {
        if (backgroundTintHelper != null) backgroundTintHelper.applySkin();
        srcResId = SkinAttrResolver.resolveResourceId(srcResId);
        if (srcResId != 0) super.setImageDrawable(ResourceColors.getDrawable(getContext(), srcResId));
    }
}
