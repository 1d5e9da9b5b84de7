/*
 * Checks the main screen after sign-up: it first shows the Chats fragment as the current one, and
 * each bottom-navigation pick makes its own fragment current and visible while hiding the one
 * before.
 */
package com.jalberio.im.component.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import app.res2.ResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J8: after an account is made, the main screen opens on the Chats tab and its bottom tabs switch the page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenOpensOnChatsAndSwitchesTabs() throws Exception {
        // The Session constructor creates and logs in an account, adds a partner device, then
        // starts and settles the main screen.
        MainActivity main = new Session().main;
        assertSame(main.getChatFragment(), main.getCurrentFragment());
        assertTrue(main.getChatFragment().isVisible());

        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_conn_host);
        // Picking a tab does not switch the fragment at once, so the main looper is idled before
        // any visibility is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(main.getConnectionsFragment(), main.getCurrentFragment());
        assertTrue(main.getConnectionsFragment().isVisible());
        assertFalse(main.getChatFragment().isVisible());

        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_pers_host);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getPersonalFragment().isVisible());
        assertFalse(main.getConnectionsFragment().isVisible());
    }
}
