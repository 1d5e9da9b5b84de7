package com.jalberio.im.component.universe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.component.login.AccountSteps;
import java.time.Duration;

/** Steps the space and feed tests share. */
public final class Spaces {
    private Spaces() {}

    /** The next activity of [type] the program starts (others, e.g. permission requests, are passed over); fails after millis. */
    public static Intent opened(Class<? extends Activity> type, long millis) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] next = new Intent[1];
        AccountSteps.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return (next[0] = i) != null;
            }
            return false;
        }, millis);
        return next[0];
    }

    /** Swipes the window up, as a user scrolls, until the view shows whole (at most five swipes); whether it does. */
    public static boolean swipedIntoView(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the window lays out what was typed
        View root = view.getRootView();
        float x = root.getWidth() / 2f, from = root.getHeight() * 3 / 4f, to = root.getHeight() / 4f;
        for (int n = 0; n < 5 && !whole(view); n++) {
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, to, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return whole(view);
    }

    /** Whether the view is shown and no parent and no window edge cuts any of it off. */
    public static boolean whole(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }
}
