package com.jalberio.im;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A finger that scrolls a screen or sheet, for the controls that lie below a small window. */
public final class Swipes {
    private Swipes() {}

    /** Swipes the view's window up, as a user scrolls a page, until the view shows whole in it (at most five swipes); whether it does. */
    public static boolean swipedIntoView(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the window lays out what was typed
        for (int i = 0; i < 5 && !whole(view); i++) swipeUp(view.getRootView());
        return whole(view);
    }

    /** Whether the view is shown and no parent and no window edge cuts any of it off. */
    public static boolean whole(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** Drags a finger from three quarters down the window to one quarter, then lets the page settle. */
    public static void swipeUp(View root) {
        float x = root.getWidth() / 2f, from = root.getHeight() * 3 / 4f, to = root.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags a finger down the window in short steps, as a user scrolls back, lifting it as soon as the condition holds (at most twenty drags); whether it holds. */
    public static boolean draggedBackUntil(View root, BooleanSupplier shown) {
        float x = root.getWidth() / 2f, from = root.getHeight() / 4f, to = root.getHeight() * 3 / 4f;
        for (int d = 0; d < 20 && !shown.getAsBoolean(); d++) {
            long down = SystemClock.uptimeMillis();
            float y = from;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 20 && !shown.getAsBoolean(); i++) {
                y = from + (to - from) * i / 20;
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 210, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return shown.getAsBoolean();
    }
}
