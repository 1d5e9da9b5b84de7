package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import android.app.Activity;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J10: a chat of the list opens its conversation at the partner's newest message; a new one comes in live. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatActivityTest {

    @Test
    public void chatOpensWithHistoryAndLiveMessages() throws Exception {
        Session s = new Session();
        s.partnerSays("first");
        for (int i = 1; i <= 40; i++) {
            s.partner.osnChatSendText(new int[] {s.meOnPartner}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("agenda point " + i), 0, 0, 0, new byte[0]);
        }
        s.partnerSays("second");
        s.main.getChatFragment().onItemClick(0);
        Activity top = Session.settle(s.main);
        assertTrue(top.toString(), top instanceof ChatActivity);
        View root = top.getWindow().getDecorView();
        // The chat opens at its newest message, below more than a screen of older ones.
        assertNotNull(Session.find(root, "second"));

        s.partnerSays("third");
        Session.settle(top);
        assertNotNull(Session.find(root, "third"));
    }
}
