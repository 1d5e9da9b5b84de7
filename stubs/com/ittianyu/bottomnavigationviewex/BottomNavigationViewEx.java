// Stand-in for BottomNavigationViewEx (not served by Maven Central): material's BottomNavigationView plus the members the app calls.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.R;

import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private BottomNavigationMenuView menuView() {
        return (BottomNavigationMenuView) getChildAt(0);
    }

    /** Without the animation the selected label keeps the size of the others. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        // Only false changes anything here: true leaves label sizes set by an earlier false call
        // as they are, whereas the library puts its scaling back.
        if (!enable) {
            ViewGroup menu = menuView();
            for (int i = 0; i < menu.getChildCount(); i++) {
                View item = menu.getChildAt(i);
                TextView small = item.findViewById(R.id.navigation_bar_item_small_label_view);
                TextView large = item.findViewById(R.id.navigation_bar_item_large_label_view);
                if (small != null && large != null) {
                    large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
                }
            }
        }
        return this;
    }

    /** Index in the menu of the checked item, or -1. */
    public int getCurrentItem() {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == getSelectedItemId()) {
                return i;
            }
        }
        return -1;
    }

    public BottomNavigationViewEx setCurrentItem(int index) {
        if (index >= 0 && index < getMenu().size()) {
            setSelectedItemId(getMenu().getItem(index).getItemId());
        }
        return this;
    }

    /** Icon size in dp. */
    public BottomNavigationViewEx setIconSize(float dp) {
        setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
        return this;
    }

    /** Space above each icon, in px. */
    public BottomNavigationViewEx setIconsMarginTop(int px) {
        ViewGroup menu = menuView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View icon = menu.getChildAt(i).findViewById(R.id.navigation_bar_item_icon_view);
            if (icon != null && icon.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).topMargin = px;
                icon.requestLayout();
            }
        }
        return this;
    }

    /** Height of the item row in px (the menu view measures its items with this height). */
    public BottomNavigationViewEx setItemHeight(int px) {
        BottomNavigationMenuView menu = menuView();
        try {
            Field field = BottomNavigationMenuView.class.getDeclaredField("itemHeight");
            field.setAccessible(true);
            field.setInt(menu, px);
        } catch (ReflectiveOperationException ignored) {
            // another material version: the default height stays
        }
        menu.requestLayout();
        return this;
    }

    public BottomNavigationViewEx setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LABEL_VISIBILITY_LABELED : LABEL_VISIBILITY_UNLABELED);
        return this;
    }
}
