/*
 * Detects soft keyboard show and hide by placing an invisible, zero-width, full-height popup over
 * the activity's content view. On each global layout the popup's visible frame is compared with
 * the display height to get the keyboard height, and a rise or fall fires the show or hide
 * listener. ON_START arranges showing once the content view is attached, and ON_DESTROY dismisses
 * the popup.
 */
package com.jalberio.im.component.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.jalberio.im.core.BaseActivity;

import logging.Logger;

import app.res2.LayoutRes2;

import kotlin.jvm.functions.Function0;

public final class KeyboardPopupWindow extends PopupWindow implements LifecycleEventObserver {
    public final BaseActivity activity;
    public final View popupView;
    public final View anchorView;
    /**
     * Last measured keyboard height in pixels, 0 until a layout reports otherwise.
     */
    public int keyboardHeight;
    public Function0 onShowListener;
    public Function0 onHideListener;
    private View.OnAttachStateChangeListener attachListener;

    public KeyboardPopupWindow(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity.getLifecycle().addObserver(this);
        popupView = inflater.inflate(LayoutRes2.pop_keyboard, null, false);
        setContentView(popupView);
        // ADJUST_RESIZE lets the popup window shrink above the keyboard, which is what makes the
        // height measurable.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Mode 1 equals PopupWindow.INPUT_METHOD_NEEDED.
        this.setInputMethodMode(1);
        anchorView = activity.findViewById(android.R.id.content);
        // Width 0 with height -1, MATCH_PARENT, keeps the popup from covering content while
        // spanning the full window height.
        this.setWidth(0);
        this.setHeight(-1);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(() -> checkKeyboardHeight(this));
    }

    public final void onKeyboardHeightChanged(int height) {
        Logger.info("keyboard last height[" + this.keyboardHeight + "] , current height[" + height + "]");
        // Example: 0 to 800 fires onShow, 800 to 0 fires onHide, and an unchanged height fires
        // nothing; any rise or fall counts, whatever its size, and the new height is stored either
        // way.
        if (this.keyboardHeight > 0 || height > 0) {
            Function0 listener;
            if (height > this.keyboardHeight) {
                // 键盘被展开
                listener = this.onShowListener;
                if (listener != null) {
                    listener.invoke();
                }
            } else if (height < keyboardHeight) {
                // 键盘被隐藏
                listener = this.onHideListener;
                if (listener != null) {
                    listener.invoke();
                }
            }
        }

        keyboardHeight = height;
    }

    public final void setKeyboardListeners(Function0 onShow, Function0 onHide) {
        this.onShowListener = onShow;
        this.onHideListener = onHide;
    }

    public final void showOnAttach() {
        // Removing the previous listener keeps repeated ON_START events from stacking several
        // listeners on the content view.
        if (attachListener != null) this.anchorView.removeOnAttachStateChangeListener(attachListener);
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // showAtLocation needs the anchor's window token, so the popup is shown only once
                // the content view is attached and only if it is not already showing.
                if (!KeyboardPopupWindow.this.isShowing() && KeyboardPopupWindow.getAnchorView(KeyboardPopupWindow.this).getWindowToken() != null) {
                    KeyboardPopupWindow.this.setBackgroundDrawable(new ColorDrawable(0));
                    KeyboardPopupWindow window = KeyboardPopupWindow.this;
                    // Gravity 0 at offset 0,0 puts the popup at the window's top left.
                    window.showAtLocation(KeyboardPopupWindow.getAnchorView(window), 0, 0, 0);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        this.anchorView.addOnAttachStateChangeListener(attachListener);
    }

    @Override
    public void onStateChanged(
            LifecycleOwner source,
            Lifecycle.Event event
    ) {
        switch (event) {
            case ON_START:
                showOnAttach();
                break;
            case ON_DESTROY:
                close();
                break;
            default:
                break;
        }
    }

    public final void close() {
        this.dismiss();
    }

    public static void checkKeyboardHeight(KeyboardPopupWindow window) {
        if (window.popupView != null) window.updateKeyboardHeight();
    }

    public final void updateKeyboardHeight() {
        // 获取屏幕的高度
        Point displaySize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        // 获取根视图在窗口的可视区域
        Rect visibleFrame = new Rect();
        popupView.getWindowVisibleDisplayFrame(visibleFrame);
        // Keyboard height is display height minus the bottom of the popup's visible frame; for
        // example 2000 minus 1200 gives 800 px.
        onKeyboardHeightChanged(displaySize.y - visibleFrame.bottom);
    }

    public static final View getAnchorView(KeyboardPopupWindow window) {
        return window.anchorView;
    }
}
