// Stand-in for Android-skin-support's SkinCompatEditText (the library is not served on Maven Central).
package appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import skin.BackgroundTintHelper;
import skin.ResourceColors;
import skin.SkinAttrResolver;
import skin.SkinCompatSupport;

/**
 * AppCompatEditText whose background, text colour and hint colour follow the current skin.
 */
public class SkinCompatEditText extends AppCompatEditText implements SkinCompatSupport {
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.textColorHint};

    private final BackgroundTintHelper backgroundTintHelper;
    private int textColorResId = 0;
    private int textColorHintResId = 0;

    public SkinCompatEditText(Context context) {
        this(context, null);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundTintHelper = new BackgroundTintHelper(this);
        backgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            textColorResId = a.getResourceId(0, 0);
            textColorHintResId = a.getResourceId(1, 0);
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

    /**
     * Only the text and hint colours follow the skin here; the library's SkinCompatEditText also
     * reskins its compound drawables and tracks colours set through setTextAppearance.
     */
    @Override
    public void applySkin() {
        if (backgroundTintHelper != null) backgroundTintHelper.applySkin();
        textColorResId = SkinAttrResolver.resolveResourceId(textColorResId);
        if (textColorResId != 0) setTextColor(ResourceColors.getColorStateList(getContext(), textColorResId));
        textColorHintResId = SkinAttrResolver.resolveResourceId(textColorHintResId);
        if (textColorHintResId != 0) setHintTextColor(ResourceColors.getColorStateList(getContext(), textColorHintResId));
    }
}
