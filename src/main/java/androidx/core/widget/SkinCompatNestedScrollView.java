/*
 * Makes NestedScrollView reskinnable. At construction it hands the background attributes to
 * BackgroundTintHelper and records the resource id of the XML vertical scrollbar thumb. applySkin
 * later re-applies the background through the helper and reloads the thumb drawable from the
 * resolved id. Backgrounds set by resource id are also passed to the helper, so later skin changes
 * follow them.
 */
package androidx.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;

import skin.BackgroundTintHelper;

import app.res2.StyleableIds;

import skin.ResourceColors;

import skin.SkinAttrResolver;
import skin.SkinCompatSupport;

public class SkinCompatNestedScrollView extends NestedScrollView implements SkinCompatSupport {

    private BackgroundTintHelper mBackgroundTintHelper;

    private int verticalBarResId = 0;

    public SkinCompatNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatNestedScrollView(Context context) {
        this(context, null);
    }

    public SkinCompatNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In layout preview no helper is made and the thumb id stays 0, which is why applySkin and
        // setBackgroundResource check the helper for null.
        if (isInEditMode()) { //预览模式
            return;
        }
        mBackgroundTintHelper = new BackgroundTintHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SkinCompatScrollView,
                defStyleAttr, 0);
        if (a.hasValue(StyleableIds.SkinCompatScrollView_android_scrollbarThumbVertical)) {
            verticalBarResId = a.getResourceId(
                    StyleableIds.SkinCompatScrollView_android_scrollbarThumbVertical, 0);
        }
        a.recycle();
    }

    @Override
    public void applySkin() {
        if (mBackgroundTintHelper != null)
            mBackgroundTintHelper.applySkin();
        // The resolved id overwrites the stored one, so each later applySkin resolves from the
        // previous result; an id of 0 leaves the current thumb untouched.
        verticalBarResId = SkinAttrResolver.resolveResourceId(verticalBarResId);
        if (verticalBarResId != 0) {
            setVerticalScrollbarThumbDrawable(ResourceColors.getDrawable(getContext(), verticalBarResId));
        }
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        super.setBackgroundResource(resId);
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resId);
        }
    }
}
