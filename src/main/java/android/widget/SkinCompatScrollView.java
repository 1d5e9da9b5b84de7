/*
 * A ScrollView whose background and vertical scrollbar thumb can be reloaded when the skin
 * changes. The constructor hands the attributes to a BackgroundTintHelper and records the thumb
 * resource id. applySkin then refreshes the background through the helper and loads the thumb
 * drawable through ResourceColors.
 */
package android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;

import skin.BackgroundTintHelper;

import app.res2.StyleableIds;

import skin.ResourceColors;

import skin.SkinAttrResolver;
import skin.SkinCompatSupport;

public class SkinCompatScrollView extends ScrollView implements SkinCompatSupport {

    public BackgroundTintHelper skinHelper;

    public int scrollbarThumbResId = 0;

    public SkinCompatScrollView(Context context) {
        this(context, null);
    }

    public SkinCompatScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In layout previews setup stops here, so skinHelper stays null and the thumb id stays 0.
        if (isInEditMode()) {
            return;
        }
        //背景
        skinHelper = new BackgroundTintHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyleAttr);
        //滚动条
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SkinCompatScrollView, defStyleAttr, 0);
        // The id is recorded only when the thumb attribute is set; otherwise it stays 0.
        if (a.hasValue(StyleableIds.SkinCompatScrollView_android_scrollbarThumbVertical)) {
            scrollbarThumbResId = a.getResourceId(StyleableIds.SkinCompatScrollView_android_scrollbarThumbVertical, 0);
        }
        a.recycle();
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        super.setBackgroundResource(resId);
        // skinHelper is null in edit mode; otherwise the helper records the id so applySkin can
        // reapply it.
        if (skinHelper != null) {
            skinHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void applySkin() {
        if (skinHelper != null) {
            skinHelper.applySkin();
        }
        scrollbarThumbResId = SkinAttrResolver.resolveResourceId(scrollbarThumbResId);
        // Zero means no thumb id was found, so the default thumb is left as is.
        if (scrollbarThumbResId != 0) {
            setVerticalScrollbarThumbDrawable(ResourceColors.getDrawable(getContext(), scrollbarThumbResId));
        }
    }
}
