package com.jalberio.im.component.profile;

import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.FlagBits;
import Peers.NativeClassHolder;
import android.app.Activity;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J29: a contact's row in the contacts tab opens its profile, where the mute switch mutes the conversation in the core the clear bar clears its history, and the call button calls the contact; the settings icon of the chat with the contact opens the same profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProfileActivityTest {

    @Test
    public void profileMutesTheContact() throws Exception {
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));

        Activity top = ProgramStart.launch();
        ((MainActivity) top).bottomNavigationView.setSelectedItemId(ResourceIds.nav_conn_host);
        Activity contacts = ProgramStart.follow(top, 3000);
        until(() -> People.shows(contacts, "Bob"), 30_000); // the contacts load in the background
        assertTrue(People.click(contacts, "Bob"));
        top = People.until(contacts, ProfileActivity.class);
        assertEquals(ProfileActivity.class, top.getClass());
        contactLoaded((ProfileActivity) top);

        People.tap(((ProfileActivity) top).mute);
        assertTrue(NativeClassHolder.nativeApi().osnContactGetFlag(bob, FlagBits.MUTE));

        assertTrue(NativeClassHolder.nativeApi().osnChatSendText(new int[] {bob}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, People.bytes("hi Bob"), 0, 0, 0, new byte[0]) > 0);
        People.tap(((ProfileActivity) top).clearHistory);
        Session.settle(top);
        DialogFragment confirm = (DialogFragment) ((ProfileActivity) top).getSupportFragmentManager().findFragmentByTag("TextConfirmedDialog");
        Session.tap(confirm.getDialog().getWindow().getDecorView(), top.getString(StringResourceIds.YES));
        assertFalse(new String(NativeClassHolder.nativeApi().osnChatGetHistory(bob, 0, Long.MAX_VALUE, 0, false)).contains("hi Bob"));

        assertEquals(View.VISIBLE, ((ProfileActivity) top).call.getVisibility());
        People.tap(((ProfileActivity) top).call);
        android.content.Intent call = org.robolectric.Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals(com.jalberio.im.component.voip.view.VoipActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(bob, call.getIntExtra("intent_target_peer", -1));

        // the settings icon of the chat with Bob opens his profile with his name, UID and relationship
        ChatActivity.Companion.startMessage(top, bob, "Bob", "", false, false, false, false);
        ChatActivity chat = (ChatActivity) Session.settle(top);
        chat.getBinding().titleBar.getBinding().chatSetting.performClick();
        ProfileActivity fromChat = (ProfileActivity) People.until(Session.settle(chat), ProfileActivity.class);
        contactLoaded(fromChat);
        assertEquals("Bob", fromChat.nameAndGender.getName().getText().toString());
        assertEquals(new String(NativeClassHolder.nativeApi().osnContactOpenAddress(bob)), fromChat.card.getText().toString().replaceAll("\\s", ""));
        assertEquals(top.getString(StringResourceIds.RELATIONSHIP_TEXT_CONTACT), fromChat.relation.getText().toString());
    }

    /** Waits until the profile holds its contact, which the page loads in the background and shows. */
    private static void contactLoaded(ProfileActivity profile) throws InterruptedException {
        until(() -> profile.getViewModel().getContactUser().getValue() != null, 30_000);
    }
}
