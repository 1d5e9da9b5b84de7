package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import org.robolectric.Shadows;

/** J17: the long-press menu of a text copies it, replies to it with a quote, unsends the reply for everyone, and deletes a text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatMessageActionsTest {

    @Test
    public void longPressMenuCopiesRepliesAndDeletes() throws Exception {
        Session s = new Session();
        s.partnerSays("copy me");
        s.partnerSays("delete me");
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();

        menu(root, "copy me", chat.getString(StringResourceIds.COPY_BUTTON));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        menu(root, "copy me", chat.getString(StringResourceIds.REPLY));
        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText("got it");
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        String history = s.partnerHistory();
        assertTrue(history, history.contains("\"got it\"") && history.contains("quote"));

        menu(root, "got it", chat.getString(StringResourceIds.UNSEND));
        Session.tap(dialog(chat), chat.getString(StringResourceIds.UNSEND_FOR_EVERYONE));
        Session.settle(chat);
        assertFalse(s.partnerHistory(), s.partnerHistory().contains("\"got it\""));

        menu(root, "delete me", chat.getString(StringResourceIds.DELETE_BUTTON));
        Session.tap(dialog(chat), chat.getString(StringResourceIds.DELETE_BUTTON));
        Session.settle(chat);
        assertNull(Session.find(root, "delete me"));
    }

    /** The window of the dialog the chat shows. */
    private static View dialog(Activity chat) {
        for (Fragment f : ((FragmentActivity) chat).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** Long-presses the text and taps the item of the menu that pops up. */
    private static void menu(View root, String text, String item) throws Exception {
        assertNotNull(text, Session.find(root, text));
        Session.find(root, text).performLongClick();
        View menu = Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getLatestPopupWindow().getContentView();
        Session.tap(menu, item);
    }
}
