package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import app.res2.ResourceIds;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J11: a typed text is sent to the partner and shown in the chat; a text over 500 bytes goes as a file. */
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

        input.setText("how are you");
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        assertTrue(s.partnerHistory(), s.partnerHistory().contains("\"how are you\""));
        assertNotNull(Session.find(root, "how are you"));

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 80; i++) longText.append("line ").append(i).append(' ');
        input.setText(longText);
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        String history = s.partnerHistory();
        assertTrue(history, history.contains("hvs_file_data") && history.contains("line 0"));
    }
}
