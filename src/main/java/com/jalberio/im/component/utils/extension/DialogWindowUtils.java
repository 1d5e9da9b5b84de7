/*
 * Builds drawables and window styling for dialogs: an oval ripple drawable, navigation colours
 * chosen by dark mode or read from the app theme, and hierarchy listeners that collapse the status
 * and navigation bar background views in a dialog's decor view. The colour getters use ThemeUtils
 * and the application context. The listener methods act only on views added after they are
 * installed.
 */
package com.jalberio.im.component.utils.extension;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.res2.ColorIds;

import com.jalberio.im.component.application.WmApp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DialogWindowUtils {


    /**
     * Background and mask share one OvalShape resized to size by size, so a size of 48 gives a 48
     * by 48 circle for both. The ripple uses rippleColor in every state through the single
     * wildcard state set.
     */
    public static final Drawable createRippleDrawable(int size, int normalColor, int rippleColor) {
        float shapeSize = size;

        Shape borderShape = new OvalShape();
        borderShape.resize(shapeSize, shapeSize);
        ShapeDrawable backgroundDrawable = new ShapeDrawable(borderShape);
        backgroundDrawable.getPaint().setColor(normalColor);


        ShapeDrawable maskDrawable = new ShapeDrawable(borderShape);
        // A RippleDrawable mask only uses alpha, so the ripple is clipped to
        // the oval.
        maskDrawable.getPaint().setColor(Color.WHITE);
        ColorStateList colorStateList = new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{rippleColor});
        return new RippleDrawable(colorStateList, backgroundDrawable, maskDrawable);
    }

    /**
     * Dark mode gives opaque black. Otherwise the theme's navigationBarColor attribute is resolved
     * with references followed, and its data field is returned. If the attribute does not resolve,
     * data keeps its default of 0.
     */
    public static final int getNavigationBarColor() {
        int color;
        if (ThemeUtils.isDarkMode()) {
            color = Color.BLACK;
        } else {
            TypedValue typedValue = new TypedValue();
            WmApp.Companion.getAppContext().getTheme().resolveAttribute(android.R.attr.navigationBarColor, typedValue, true);
            color = typedValue.data;
        }

        return color;
    }

    /**
     * Same as getNavigationBarColor, except that dark mode returns the tab_bottom_bg_color colour
     * from ThemeUtils.
     */
    public static final int getBottomNavigationColor() {
        int color;
        if (ThemeUtils.isDarkMode()) {
            color = ThemeUtils.getColor(ColorIds.tab_bottom_bg_color);
        } else {
            TypedValue typedValue = new TypedValue();
            WmApp.Companion.getAppContext().getTheme().resolveAttribute(android.R.attr.navigationBarColor, typedValue, true);
            color = typedValue.data;
        }

        return color;
    }

    /**
     * Sets scaleX to 0 on the navigation and status bar background views as they are added, which
     * collapses them to zero width but keeps them in the hierarchy. Only children added after this
     * call are seen, so it has to run before the window creates those views. A ViewGroup holds a
     * single hierarchy listener, so this replaces any earlier one, including the one set by
     * hideStatusBarBackground.
     */
    public static final void hideSystemBarBackgrounds(@NotNull Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();


        ((ViewGroup) decorView).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(@Nullable View parent, @Nullable View child) {
                if (child != null && child.getId() == android.R.id.navigationBarBackground) {
                    child.setScaleX(0.0F);
                } else if (child != null && child.getId() == android.R.id.statusBarBackground) {
                    child.setScaleX(0.0F);
                }

            }

            @Override
            public void onChildViewRemoved(@Nullable View parent, @Nullable View child) {
            }
        });
    }


    /**
     * Works like hideSystemBarBackgrounds, but only the status bar background is collapsed and the
     * navigation bar background is left alone.
     */
    public static final void hideStatusBarBackground(@NotNull Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();


        ((ViewGroup) decorView).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(@Nullable View parent, @Nullable View child) {
                if (child != null && child.getId() == android.R.id.statusBarBackground) {
                    child.setScaleX(0.0F);
                }

            }

            @Override
            public void onChildViewRemoved(@Nullable View parent, @Nullable View child) {
            }
        });
    }
}
