package com.jalberio.im.component.connections;

import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.util.List;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.message.model.MessageRepository;
import com.jalberio.im.component.profile.ProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J27: a contact request shows in the greetings inbox with its note; accepted, it still reads Accepted when the inbox is opened again; a tap opens the sender's profile, whose chat offers a call. */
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
        Activity inbox = top;
        until(() -> People.shows(inbox, "Carol") && People.shows(inbox, "Nice to meet you"), 30_000); // the requests load in the background
        assertTrue(ProgramStart.visibleTexts(top).toString(), People.shows(top, "Carol") && People.shows(top, "Nice to meet you"));

        // a row that showed Carol, bound again to a request from someone who is no contact yet, drops her name;
        // deleting that request, the last day's only one, takes its date header too
        Message carol = null;
        for (GreetingsListAdapter.Wrapper<?> w : ((GreetingsActivity) inbox).adapter.getItems()) if (w.getItem() instanceof Message) carol = (Message) w.getItem();
        GreetingsListAdapter rows = new GreetingsListAdapter();
        rows.addAll(List.of(carol, MessageRepository.INSTANCE.parseSingleMessage("{\"greeting\":\"nobody\",\"timestamp\":1}")));
        GreetingsListAdapter.NormalViewHolder row = (GreetingsListAdapter.NormalViewHolder) rows.onCreateViewHolder(((GreetingsActivity) inbox).recyclerView, rows.getTYPE_NORMAL());
        rows.onBindViewHolder(row, 1);
        assertEquals("Carol", row.getName().getText().toString());
        rows.onBindViewHolder(row, 3);
        assertEquals("", row.getName().getText().toString());
        rows.performRealSingleDelete(3);
        assertEquals(2, rows.getItems().size());
        assertTrue(People.click(top, "Accept"));
        assertTrue(ProgramStart.visibleTexts(top).toString(), ProgramStart.visibleTexts(top).contains("Accepted"));

        // opened again, the accepted request still reads Accepted
        top.onBackPressed();
        top = ProgramStart.follow(top, 3000);
        assertTrue(People.click(top, "New contacts"));
        top = ProgramStart.follow(top, 3000);
        assertEquals(GreetingsActivity.class, top.getClass());
        Activity reopened = top;
        until(() -> ProgramStart.visibleTexts(reopened).contains("Accepted"), 30_000);
        List<String> texts = ProgramStart.visibleTexts(top);
        assertTrue(texts.toString(), texts.contains("Accepted") && !texts.contains("Accept"));

        assertTrue(People.click(top, "Nice to meet you"));
        top = ProgramStart.follow(top, 3000);
        assertEquals(ProfileActivity.class, top.getClass());
        ProfileActivity profile = (ProfileActivity) top;
        until(() -> profile.getViewModel().getContactUser().getValue() != null, 30_000); // its Message button opens the chat once the contact has loaded
        // the contact's chat offers its call button
        assertTrue(ProgramStart.visibleTexts(top).toString(), People.click(top, "Message"));
        top = People.until(top, ChatActivity.class);
        ChatActivity chat = (ChatActivity) top;
        until(() -> chat.getContact() != null, 30_000); // the call button follows the contact, loaded in the background
        assertTrue(((ChatActivity) top).getBinding().titleBar.getChatCall().isShown());
    }
}
