// Stand-in for Android-skin-support's SkinCompatBackgroundHelper (the library is not served on Maven Central).
package skin;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Remembers the background resource of a view and sets it again from the current skin.
 */
public class BackgroundTintHelper {
    private static final int[] ATTRS = {android.R.attr.background};

    private final View view;
    private int backgroundResId = 0;

    public BackgroundTintHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            if (a.hasValue(0)) backgroundResId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        applySkin();
    }

    public void onSetBackgroundResource(int resId) {
        backgroundResId = resId;
        applySkin();
    }

    public void applySkin() {
        backgroundResId = SkinAttrResolver.resolveResourceId(backgroundResId);
        if (backgroundResId == 0) return;
        Drawable drawable = ResourceColors.getDrawable(view.getContext(), backgroundResId);
        if (drawable == null) return;
        // setBackground can change the padding when the drawable has its own; keep the view's.
        int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(l, t, r, b);
    }
}
