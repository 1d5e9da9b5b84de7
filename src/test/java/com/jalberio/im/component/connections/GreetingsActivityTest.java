package com.jalberio.im.component.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.profile.ProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J27: a contact request shows in the greetings inbox with its note, and a tap opens the sender's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GreetingsActivityTest {

    @Test
    public void requestShowsInInboxAndOpensProfile() throws Exception {
        People.signUp("Alice");
        People.device("Carol").osnContactAddByLink(People.myLink(), People.bytes("Nice to meet you"));

        Activity top = ProgramStart.launch();
        ((MainActivity) top).bottomNavigationView.setSelectedItemId(ResourceIds.nav_conn_host);
        top = ProgramStart.follow(top, 3000);
        assertTrue(People.click(top, "New contacts"));
        top = ProgramStart.follow(top, 3000);

        assertEquals(GreetingsActivity.class, top.getClass());
        assertTrue(ProgramStart.visibleTexts(top).toString(), People.shows(top, "Carol") && People.shows(top, "Nice to meet you"));
        assertTrue(People.click(top, "Nice to meet you"));
        assertEquals(ProfileActivity.class, ProgramStart.follow(top, 3000).getClass());
    }
}
