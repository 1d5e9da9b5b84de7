/*
 * Checks that a contact made mutual before launch is listed in the contacts tab. After launch
 * lands on MainActivity, selecting the connections item of the bottom navigation starts another
 * activity, which the test follows and polls until "Bob" shows.
 */
package com.jalberio.im.component.connections;

import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J25: the contacts tab lists a mutual contact in its A-Z list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ConnectionsFragmentTest {

    @Test
    public void contactsTabListsTheNewContact() throws Exception {
        People.signUp("Alice");
        People.befriend(People.device("Bob"));

        Activity top = ProgramStart.launch();
        assertEquals(MainActivity.class, top.getClass());
        ((MainActivity) top).bottomNavigationView.setSelectedItemId(ResourceIds.nav_conn_host);
        // Waits up to 3000 ms for the activity that the tab switch starts, and returns it.
        Activity contacts = ProgramStart.follow(top, 3000);
        until(() -> People.shows(contacts, "Bob"), 30_000); // the contacts load in the background

        // The text already showed during the wait; the list of visible texts is passed as the
        // failure message.
        assertTrue(ProgramStart.visibleTexts(contacts).toString(), People.shows(contacts, "Bob"));
    }
}
