package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J10: a chat of the list opens its conversation with the partner's messages; a new one comes in live. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatActivityTest {

    @Test
    public void chatOpensWithHistoryAndLiveMessages() throws Exception {
        Session s = new Session();
        s.partnerSays("first");
        s.partnerSays("second");
        s.main.getChatFragment().onItemClick(0);
        Activity top = Session.settle(s.main);
        assertTrue(top.toString(), top instanceof ChatActivity);
        View root = top.getWindow().getDecorView();
        assertNotNull(Session.find(root, "first"));
        assertNotNull(Session.find(root, "second"));

        s.partnerSays("third");
        Session.settle(top);
        assertNotNull(Session.find(root, "third"));
    }
}
