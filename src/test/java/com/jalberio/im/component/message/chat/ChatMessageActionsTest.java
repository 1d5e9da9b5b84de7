package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.sdk.deso.NativeClass;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** J17: the long-press menu of a text copies it, replies to it with a quote, unsends the reply for everyone, and deletes a text; forward and multi-select delete. */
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
        // the reply goes out on an IO coroutine
        AccountSteps.until(() -> s.partnerHistory().contains("\"got it\"") && s.partnerHistory().contains("quote"), 30_000);

        menu(root, "got it", chat.getString(StringResourceIds.UNSEND));
        View unsend = dialog(chat);
        assertTrue("both rows stand full width", Session.find(unsend, chat.getString(StringResourceIds.UNSEND_FOR_ME)).getWidth() == unsend.getWidth());
        assertEquals(chat.getString(StringResourceIds.CANCEL_BUTTON), ((TextView) unsend.findViewById(ResourceIds.tv_dialog_cancel)).getText().toString());
        Session.tap(unsend, chat.getString(StringResourceIds.UNSEND_FOR_EVERYONE));
        Session.settle(chat);
        AccountSteps.until(() -> !s.partnerHistory().contains("\"got it\""), 30_000);
        // an unsent message leaves the sender's screen
        AccountSteps.until(() -> Session.find(root, "got it") == null, 30_000);

        menu(root, "delete me", chat.getString(StringResourceIds.DELETE_BUTTON));
        Session.tap(dialog(chat), chat.getString(StringResourceIds.DELETE_BUTTON));
        Session.settle(chat);
        AccountSteps.until(() -> Session.find(root, "delete me") == null, 30_000);
    }

    /** A file's menu forwards it to a contact through the picker; Select picks texts that the bar's delete removes together. */
    @Test
    public void fileForwardsAndSelectedTextsDeleteTogether() throws Exception {
        Session s = new Session();
        s.partner.osnUserSetProfile(Session.b("{\"name\":\"Bob\"}"));
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "plan.txt");
        Files.write(file.toPath(), Session.b("the plan"));
        s.partnerSendsFile(file);
        s.partnerSays("one");
        s.partnerSays("two");
        Peers.NativeClassHolder.INSTANCE.getInstance().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();

        AccountSteps.until(() -> root.findViewById(ResourceIds.view_msg_list_item_file_container) != null, 30_000);
        root.findViewById(ResourceIds.view_msg_list_item_file_container).performLongClick();
        View menu = Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getLatestPopupWindow().getContentView();
        assertNotNull("a received file's menu offers delete", Session.find(menu, chat.getString(StringResourceIds.DELETE_BUTTON)));
        assertNull("a received file can't be unsent", Session.find(menu, chat.getString(StringResourceIds.UNSEND)));
        Session.tap(menu, chat.getString(StringResourceIds.MESSAGE_OPERATION_FORWARD));
        Activity picker = Session.settle(chat);
        assertTrue(picker.toString(), picker instanceof ChooseContactUserActivity);
        // the picker's contacts come from an IO coroutine
        AccountSteps.until(() -> People.shows(picker, "Bob"), 30_000);
        assertTrue(ProgramStart.visibleTexts(picker).toString(), People.click(picker, "Bob"));
        People.tap(((ChooseContactUserActivity) picker).sendContainer.bg);
        Session.settle(picker);
        AccountSteps.until(() -> s.partnerHistory().indexOf("plan.txt") != s.partnerHistory().lastIndexOf("plan.txt"), 30_000);

        menu(root, "one", chat.getString(StringResourceIds.SELECT));
        Session.settle(chat);
        Session.find(root, "two").performClick();
        Session.settle(chat);
        root.findViewById(ResourceIds.tiv_delete).performClick();
        Session.settle(chat);
        AccountSteps.until(() -> Session.find(root, "one") == null && Session.find(root, "two") == null, 30_000);
    }

    /** Select picks two texts that the bar's Forward sends, once each, to two picked contacts and then to a picked group; the picker closes with its toast. */
    @Test
    public void selectedTextsForwardToTwoContactsAndAGroup() throws Exception {
        Session s = new Session();
        s.partner.osnUserSetProfile(Session.b("{\"name\":\"Ines\"}"));
        s.partnerSays("fwd one");
        s.partnerSays("fwd two");
        NativeClass me = Peers.NativeClassHolder.INSTANCE.getInstance(), juno = People.device("Juno");
        me.osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();
        int meOnJuno = juno.osnContactAddByLink(People.myLink(), Session.b("hi"));
        int group = me.osnGroupCreateTinyGroup(new int[] {s.partnerPeer, me.osnContactAddByLink(juno.osnUserCreateLink(0), Session.b("hi"))});
        me.osnGroupSetProfile(group, Session.b("{\"name\":\"Kestrels\"}"));
        menu(root, "fwd one", chat.getString(StringResourceIds.SELECT));
        Session.settle(chat);
        Session.find(root, "fwd two").performClick();
        Session.settle(chat);

        forward(chat, "Ines", "Juno");
        forward(chat, "Kestrels");
        int groupOnJuno = new org.json.JSONArray(new String(juno.osnContactPopulateInfo(2), StandardCharsets.UTF_8)).getJSONObject(0).getInt("peer");
        AccountSteps.until(() -> count(juno, groupOnJuno, "fwd two") > 0, 30_000);
        for (String text : new String[] {"fwd one", "fwd two"}) {
            assertEquals(text, 1, count(juno, meOnJuno, text));
            assertEquals(text, 1, count(juno, groupOnJuno, text));
            // Ines holds her own text and the forwarded one
            assertEquals(text, 2, count(s.partner, s.meOnPartner, text));
        }
    }

    /** Taps the select bar's Forward, picks [names] in the picker and sends; the picker closes with its success toast. */
    private static void forward(Activity chat, String... names) throws Exception {
        chat.findViewById(ResourceIds.tiv_forward).performClick();
        ChooseContactUserActivity picker = (ChooseContactUserActivity) Session.settle(chat);
        for (String name : names) {
            // the picker's contacts come from an IO coroutine
            AccountSteps.until(() -> People.shows(picker, name), 30_000);
            assertTrue(ProgramStart.visibleTexts(picker).toString(), People.click(picker, name));
        }
        Session.settle(picker);
        assertTrue(ProgramStart.visibleTexts(picker).toString(), ProgramStart.visibleTexts(picker).contains(picker.getString(StringResourceIds.SEND_BUTTON) + "(" + names.length + ")"));
        ShadowToast.reset();
        People.tap(picker.sendContainer.bg);
        // the messages go out on an IO coroutine
        AccountSteps.until(picker::isFinishing, 30_000);
        assertEquals(picker.getString(StringResourceIds.SUCCEEDED_TIPS), ShadowToast.getTextOfLatestToast());
        assertEquals(chat, Session.settle(picker));
    }

    /** How often [text] stands in the chat [peer]'s history on [device]. */
    private static int count(NativeClass device, int peer, String text) {
        return new String(device.osnChatGetHistory(peer, 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8).split(text, -1).length - 1;
    }

    /** Forward on a wholly selected long text (sent as a file) saves its file, as the file detail's Save does. */
    @Test
    public void wholeLongTextForwardSavesItsFile() throws Exception {
        Session s = new Session();
        s.partnerSays("hi");
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(root, "hi") != null, 30_000);
        String longText = "ab".repeat(300);
        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText(longText);
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);

        // the bubble shows the first 500 bytes; the whole text stands selected
        menu(root, longText.substring(0, 500), chat.getString(StringResourceIds.MESSAGE_OPERATION_FORWARD));
        // the file is saved on an IO coroutine
        AccountSteps.until(() -> chat.getString(StringResourceIds.SAVE_TO_FILE).equals(ShadowToast.getTextOfLatestToast()), 30_000);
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
        // the chat's messages, loaded and sent, reach the list off the main thread
        AccountSteps.until(() -> Session.find(root, text) != null, 30_000);
        Session.find(root, text).performLongClick();
        View menu = Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getLatestPopupWindow().getContentView();
        Session.tap(menu, item);
    }
}
