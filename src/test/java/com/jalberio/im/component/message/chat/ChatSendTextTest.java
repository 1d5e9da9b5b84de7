package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Peers.NativeClassHolder;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import app.res2.ResourceIds;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.connections.model.ConnectionRepository;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.sdk.deso.NativeClass;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import app.res2.StringResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J11: a typed text is sent to the partner and shown in the chat; a text over 500 bytes goes as a file; a mention in a group names the member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatSendTextTest {

    @Test
    public void typedTextsReachThePartner() throws Exception {
        Session s = new Session();
        s.partnerSays("hello");
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();
        EditText input = root.findViewById(ResourceIds.et_msg_input_text);
        // the chat's history loads off the main thread; the list takes sent texts once it has shown
        AccountSteps.until(() -> Session.find(root, "hello") != null, 30_000);

        input.setText("how are you");
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        // the text goes out on an IO coroutine
        AccountSteps.until(() -> s.partnerHistory().contains("\"how are you\""), 30_000);
        AccountSteps.until(() -> Session.find(root, "how are you") != null, 5_000);
        // a sent text stands in a right-hand bubble and a received one in a left-hand bubble, both drawn
        View sent = Session.find(root, "how are you"), got = Session.find(root, "hello");
        assertEquals(ResourceIds.cv_msg_list_right_item_bubble, ((View) sent.getParent()).getId());
        assertEquals(ResourceIds.cv_msg_list_left_item_bubble, ((View) got.getParent()).getId());
        assertTrue(sent.isShown() && sent.getHeight() > 0 && got.isShown() && got.getHeight() > 0);

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 80; i++) longText.append("line ").append(i).append(' ');
        input.setText(longText);
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        AccountSteps.until(() -> s.partnerHistory().contains("hvs_file_data") && s.partnerHistory().contains("line 0"), 30_000);

        // over 60000 bytes nothing is sent: the text stays and a toast tells the limit
        char[] tooLong = new char[60001];
        java.util.Arrays.fill(tooLong, 'x');
        input.setText(new String(tooLong));
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        assertEquals(chat.getString(StringResourceIds.EXCEED_MAXIMUM_NUMBER_OF_CHARACTERS), ShadowToast.getTextOfLatestToast());
        assertEquals(60001, input.getText().length());
    }

    /** J10, J30: a partner who set Female in Edit profile stays a one-to-one chat once the profile comes: Call shows, my text shows and reaches them, their reply shows live. */
    @Test
    public void partnerWithAGenderStaysAOneToOneChat() throws Exception {
        Session s = new Session();
        s.partner.osnUserSetProfile(Session.b("{\"name\":\"Bob\",\"gender\":2}"));
        NativeClassHolder.INSTANCE.getInstance().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.partnerSays("hello");
        s.main.getChatFragment().onItemClick(0);
        ChatActivity chat = (ChatActivity) Session.settle(s.main);
        View root = chat.getWindow().getDecorView();
        // the partner's contact and profile load in the background and set the chat's kind
        AccountSteps.until(() -> chat.getContact() != null && Session.find(root, "hello") != null, 30_000);
        Session.settle(chat);
        assertTrue("Call shows", chat.getBinding().titleBar.getChatCall().isShown());

        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText("how are you");
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        AccountSteps.until(() -> s.partnerHistory().contains("\"how are you\""), 30_000);
        AccountSteps.until(() -> Session.find(root, "how are you") != null, 5_000);
        s.partnerSays("fine");
        AccountSteps.until(() -> Session.find(root, "fine") != null, 30_000);
    }

    /** In a group of three, typing @ opens the member picker; the picked member goes out as a mention of its uid and the bubble shows the name. */
    @Test
    public void atInAGroupMentionsThePickedMember() throws Exception {
        Session s = new Session();
        s.partner.osnUserSetProfile(Session.b("{\"name\":\"Bob\"}"));
        s.partnerSays("hello");
        NativeClassHolder.INSTANCE.getInstance().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        NativeClass carol = People.device("Carol");
        carol.osnContactAddByLink(People.myLink(), Session.b("hi"));
        int carolPeer = NativeClassHolder.INSTANCE.getInstance().osnContactAddByLink(carol.osnUserCreateLink(0), Session.b("hi"));
        int group = NativeClassHolder.INSTANCE.getInstance().osnGroupCreateTinyGroup(new int[] {s.partnerPeer, carolPeer});
        ChatActivity.Companion.startMessage(s.main, group, "", "", true, false, false, false);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();
        EditText input = root.findViewById(ResourceIds.et_msg_input_text);

        input.setText("@");
        Session.settle(chat);
        View picker = Shadows.shadowOf(ApplicationProvider.<Application>getApplicationContext()).getLatestPopupWindow().getContentView();
        View bob = Session.find(picker, "Bob");
        assertNotNull("no Bob in the mention picker", bob);
        while (!bob.isClickable()) bob = (View) bob.getParent();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        bob.performClick();
        Session.settle(chat);
        assertEquals("@Bob\u2004", input.getText().toString());
        // a backspace at the mention's end takes the whole mention; a new @ and pick put it back
        input.getText().delete(4, 5);
        assertEquals("", input.getText().toString());
        input.setText("@");
        Session.settle(chat);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        bob.performClick();
        Session.settle(chat);
        assertEquals("@Bob\u2004", input.getText().toString());

        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        String uid = ConnectionRepository.INSTANCE.fetchContactInfo(s.partnerPeer).getUid();
        AccountSteps.until(() -> new String(NativeClassHolder.INSTANCE.getInstance().osnChatGetHistory(group, 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8).contains("@" + uid), 30_000);
        // the bubble names the member
        AccountSteps.until(() -> Session.find(root, "@Bob ") != null, 30_000);
    }

    /** With about 1,000 characters typed the input stays below the chat's title and scrolls its text. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longTypedTextScrollsBelowTheTitle() throws Exception {
        Session s = new Session();
        s.partnerSays("hello");
        s.main.getChatFragment().onItemClick(0);
        ChatActivity chat = (ChatActivity) Session.settle(s.main);
        EditText input = chat.findViewById(ResourceIds.et_msg_input_text);
        input.setText("a long line of text ".repeat(50));
        Session.settle(chat);
        int[] inputAt = new int[2], titleAt = new int[2];
        input.getLocationInWindow(inputAt);
        chat.getBinding().titleBar.getLocationInWindow(titleAt);
        assertTrue("the title stays clear", inputAt[1] >= titleAt[1] + chat.getBinding().titleBar.getHeight());
        assertTrue("the input scrolls its text", input.canScrollVertically(-1) || input.canScrollVertically(1));
    }
}
