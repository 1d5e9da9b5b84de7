package com.jalberio.im.component.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.res2.ResourceIds;
import com.jalberio.im.component.commonui.dialog.PushModeSettingDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J8: after an account is made, the main screen opens on the Chats tab and its bottom tabs switch the page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenOpensOnChatsAndSwitchesTabs() throws Exception {
        MainActivity main = new Session().main;
        assertSame(main.getChatFragment(), main.getCurrentFragment());
        assertTrue(main.getChatFragment().isVisible());

        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_conn_host);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(main.getConnectionsFragment(), main.getCurrentFragment());
        assertTrue(main.getConnectionsFragment().isVisible());
        assertFalse(main.getChatFragment().isVisible());

        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_pers_host);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getPersonalFragment().isVisible());
        assertFalse(main.getConnectionsFragment().isVisible());
    }

    /**
     * At the default 320x470 dp, the push-mode prompt that main shows on the first login scrolls its choices and Next
     * into view, and Slow mode takes a tap there. (Next itself is not tapped: it casts the dialog's context to a
     * LifecycleOwner and throws, at any size.)
     */
    @Test
    public void pushModePromptScrollsItsChoicesIntoView() throws Exception {
        MainActivity main = new Session().main;
        PushModeSettingDialog prompt = (PushModeSettingDialog) main.getChatFragment().getChildFragmentManager().findFragmentByTag("PushModeSettingDialog");
        View window = prompt.getDialog().getWindow().getDecorView();
        View slow = prompt.binding.pushModeSetting.binding.slowContainer;
        int[] at = inWindow(window, slow);
        float x = at[0] + slow.getWidth() / 2f, y = at[1] + slow.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(slow.isSelected());
        inWindow(window, prompt.binding.pushModeSetting.binding.next);
    }

    /** Brings the view into its window as a user's scroll would and checks it shows whole there; returns where it is. */
    private static int[] inWindow(View window, View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect shown = new Rect();
        assertTrue("y " + at[1] + "-" + (at[1] + view.getHeight()) + " of " + window.getHeight(),
                view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight());
        return at;
    }
}
