/*
 * Drives the contact picker end to end under Robolectric. It signs up a local account, makes a
 * second device's account a mutual contact, starts the picker with text to share, picks that
 * contact and presses send. It then waits until the text shows in the other device's chat with the
 * local account and checks that the picker finishes. Last, it opens a second picker and checks
 * that its send button counts only the one new pick.
 */
package com.jalberio.im.component.connections;

import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertTrue;

import Peers.NativeClassHolder;
import android.app.Activity;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.Session;
import com.jalberio.sdk.deso.NativeClass;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J26: text shared through the contact picker reaches the picked contact; a second picker counts only its own pick. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChooseContactUserActivityTest {

    @Test
    public void sharedTextReachesThePickedContact() throws Exception {
        People.signUp("Alice");
        NativeClass bob = People.device("Bob");
        // Bob asks to connect by my link; the returned peer id names the local account on Bob's
        // side and is used below to read Bob's chat history.
        int meOnBob = bob.osnContactAddByLink(People.myLink(), People.bytes("hello"));
        // The local account adds Bob by Bob's link, which makes the two mutual contacts, as
        // People.befriend does, but the first call's return value is kept here.
        NativeClassHolder.nativeApi().osnContactAddByLink(bob.osnUserCreateLink(0), People.bytes("hi"));
        Activity top = ProgramStart.launch();

        ChooseContactUserActivity.Companion.startSharing(top, "Look at this page");
        ChooseContactUserActivity picker = (ChooseContactUserActivity) Session.settle(top);
        until(() -> People.shows(picker, "Bob"), 30_000); // the contacts load in the background
        assertTrue(ProgramStart.visibleTexts(picker).toString(), People.click(picker, "Bob"));
        // People.tap first idles the main looper for two seconds so that the click clears the
        // program's click throttle.
        People.tap(picker.sendContainer.bg);
        Session.settle(picker);

        // the text goes out on an IO coroutine
        until(() -> new String(bob.osnChatGetHistory(meOnBob, 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8).contains("Look at this page"), 30_000);
        // The history is read once more after the wait, so a failing assertion prints the whole
        // chat text.
        String history = new String(bob.osnChatGetHistory(meOnBob, 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8);
        assertTrue(history, history.contains("Look at this page"));
        assertTrue(picker.isFinishing());

        // A second picker counts only its own pick.
        ChooseContactUserActivity.Companion.startSharing(top, "And this one");
        ChooseContactUserActivity again = (ChooseContactUserActivity) Session.settle(top);
        until(() -> People.shows(again, "Bob"), 30_000);
        assertTrue(People.click(again, "Bob"));
        Session.settle(again);
        // The expected label is the send string plus "(1)"; a count carried over from the first
        // picker's pick would make it "(2)".
        String send = again.getString(app.res2.StringResourceIds.SEND_BUTTON) + "(1)";
        assertTrue(ProgramStart.visibleTexts(again).toString(), ProgramStart.visibleTexts(again).contains(send));
    }
}
