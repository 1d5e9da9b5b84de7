package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.binding.ChatTitleBarBinding;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.beepay.dialog.BpRemindContactDialog;
import com.jalberio.im.component.commonui.bottomsheet.DisMsgSettingBottomSheetDialog;
import com.jalberio.im.component.commonui.dialog.MultiItemsDialog;
import com.jalberio.im.component.commonui.dialog.StickerProcessingDialog;
import com.jalberio.im.component.commonui.dialog.VoipEnablePromptDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.login.view.MneBackupSuggestionDialog;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.profile.ProfileActivity;
import com.jalberio.im.component.share.RouteActivity;
import com.jalberio.im.component.universe.dialog.SpaceShareLinkBottomDialog;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J10: a chat of the list opens its conversation at the partner's newest message; a new one comes in live. A chat
 * opened again while it is open is the same one, brought forward with the new intent. A chat space's chat shows texts
 * as they come too.
 */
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
        // The chat opens at its newest message, below more than a screen of older ones (loaded off the main thread).
        AccountSteps.until(() -> Session.find(root, "second") != null, 30_000);

        s.partnerSays("third");
        Session.settle(top);
        AccountSteps.until(() -> Session.find(root, "third") != null, 30_000);
    }

    /**
     * In an open chat space, my text shows once sent and a member's text shows as it comes, as in a contact's chat.
     * Its announcement shows once: opened again, the space adds no line and its row keeps its last text; a changed one is added once, opened
     * from its Chats row too.
     */
    @Test
    public void spaceChatShowsTextsAsTheyCome() throws Exception {
        Session s = new Session();
        int space = UniverseCommunityRepository.INSTANCE.createCommunity("Harbour Lights", true, false, false, false, false);
        NativeClassHolder.nativeApi().osnCommunitySetData(space, CommunityDataType.ANNOUNCEMENT, Session.b("Quiet after ten"));
        int spaceThere = s.partner.osnCommunityAddByLink(NativeClassHolder.nativeApi().osnCommunityCreateLink(space));
        ChatActivity chat = openSpace(s.main, space);
        View root = chat.getWindow().getDecorView();
        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText("lanterns at nine");
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        AccountSteps.until(() -> Session.find(root, "lanterns at nine") != null, 30_000);

        assertTrue(s.partner.osnChatSendText(new int[] {spaceThere}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("see you there"), 0, 0, 0, new byte[0]) > 0);
        AccountSteps.until(() -> Session.find(root, "see you there") != null, 30_000);

        for (int i = 0; i < 2; i++) {
            chat.finish();
            chat = openSpace(Session.settle(chat), space);
        }
        assertEquals(1, lines(chat, "Quiet after ten"));
        chat.finish();
        AccountSteps.until(() -> ProgramStart.visibleTexts(s.main).stream().anyMatch(t -> t.endsWith("see you there")), 10_000);
        NativeClassHolder.nativeApi().osnCommunitySetData(space, CommunityDataType.ANNOUNCEMENT, Session.b("Lanterns at nine"));
        assertTrue(People.click(Session.settle(s.main), "Harbour Lights")); // its Chats row opens it as a space
        ChatActivity fromRow = chat = (ChatActivity) Session.settle(s.main);
        assertTrue(chat.getIntent().getBooleanExtra("intent_peer_is_community", false));
        AccountSteps.until(() -> !fromRow.isFirstLoad(), 10_000);
        Session.settle(chat);
        assertEquals(1, lines(chat, "Lanterns at nine"));
        assertEquals(1, lines(chat, "Quiet after ten"));
    }

    private static ChatActivity openSpace(Activity from, int space) throws Exception {
        ChatActivity.Companion.startMessage(from, space, "Harbour Lights", "", false, false, false, true);
        ChatActivity chat = (ChatActivity) Session.settle(from);
        AccountSteps.until(() -> !chat.isFirstLoad(), 10_000);
        Session.settle(chat);
        return chat;
    }

    private static long lines(Activity chat, String text) {
        return ProgramStart.visibleTexts(chat).stream().filter(text::equals).count();
    }

    @Test
    public void openChatIsBroughtForward() throws Exception {
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));
        Activity main = ProgramStart.launch();
        ChatActivity.Companion.startMessage(main, bob, "Bob", "", false, false, false, false);
        ChatActivity chat = (ChatActivity) Session.settle(main);
        List<Intent> newIntents = new ArrayList<>();
        chat.addOnNewIntentListener(newIntents::add);

        // the chat's settings icon opens Bob's profile; then a tap on a notification of Bob's chat brings the open chat forward
        chat.getBinding().titleBar.getBinding().chatSetting.performClick();
        ProfileActivity profile = (ProfileActivity) People.until(Session.settle(chat), ProfileActivity.class);
        Intent notification = new Intent(main, RouteActivity.class).putExtra("intent_from_notification", true)
                .putExtra("intent_peer_id", bob).putExtra("intent_peer_is_group", false).putExtra("intent_peer_is_community", false)
                .putExtra("intent_feed_notification_data", false).putExtra("intent_is_webrtc_call", false);
        assertSame(chat, Session.settle(ProgramStart.start(notification)));
        assertEquals(1, newIntents.size());
        assertFalse(profile.isDestroyed());

        // a clear-top start of the chat from a screen over it returns to it and ends that screen
        People.tap(chat.getBinding().titleBar.getBinding().chatSetting);
        ProfileActivity over = (ProfileActivity) People.until(Session.settle(chat), ProfileActivity.class);
        ChatActivity.Companion.startMessageClearTop(over, bob, "Bob", "");
        assertSame(chat, Session.settle(over));
        assertEquals(2, newIntents.size());
        assertTrue(over.isDestroyed());
        assertFalse(profile.isDestroyed());
    }

    /** Recreated (rotation) with its dialogs shown, the chat comes back and each dialog, whose data and callbacks can't come back, closes. */
    @Test
    public void dialogsCloseWhenTheChatIsRecreated() throws Exception {
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));
        Activity main = ProgramStart.launch();
        ChatActivity.Companion.startMessage(main, bob, "Bob", "", false, false, false, false);
        ChatActivity chat = (ChatActivity) Session.settle(main);
        FragmentManager fm = chat.getSupportFragmentManager();
        new BpRemindContactDialog(bob).show(fm, "BpRemindContactDialog");
        DisMsgSettingBottomSheetDialog.Companion.showDialog(fm, bob);
        MultiItemsDialog.Companion.showOnce(fm, new MultiItemsDialog.DialogItem("Copy", () -> Unit.INSTANCE));
        StickerProcessingDialog.Companion.showOnce(fm, List.of());
        VoipEnablePromptDialog.Companion.showDialog(fm, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
        MneBackupSuggestionDialog.Companion.show(fm, "harbour lights");
        SpaceShareLinkBottomDialog.Companion.show(fm, "key", 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String[] tags = {"BpRemindContactDialog", "DisMsgSettingBottomSheetDialog", "MultiItemsDialog", "StickerProcessingDialog",
                "VoipEnablePromptDialog", "MneBackupSuggestionDialog", "SpaceShareLinkBottomDialog"};
        for (String tag : tags) assertTrue(tag, fm.findFragmentByTag(tag).isAdded());

        chat.recreate();
        ChatActivity again = (ChatActivity) Session.settle(chat);
        assertTrue(again != chat && !again.isFinishing());
        for (String tag : tags) assertNull(tag, again.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** A long name ends with its ellipsis between the title's controls: Back, Call and More, and Cancel in select mode, read whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longNameKeepsClearOfTheTitleControls() throws Exception {
        People.signUp("Alice");
        String name = "Bartholomew Maximilian Featherstonehaugh";
        int bob = People.befriend(People.device(name));
        Activity main = ProgramStart.launch();
        ChatActivity.Companion.startMessage(main, bob, name, "", false, false, false, false);
        ChatActivity chat = (ChatActivity) Session.settle(main);
        ChatTitleBarBinding bar = chat.getBinding().titleBar.getBinding();
        TextView title = bar.chatName;
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);
        assertTrue("clear of Back and Call", bar.chatBack.getRight() <= title.getLeft() && title.getRight() <= bar.chatCall.getLeft());

        View root = chat.getWindow().getDecorView();
        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText("hello");
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        AccountSteps.until(() -> Session.find(root, "hello") != null, 30_000);
        Session.find(root, "hello").performLongClick();
        Session.tap(Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getLatestPopupWindow().getContentView(),
                chat.getString(StringResourceIds.SELECT));
        Session.settle(chat);
        assertTrue("Cancel reads whole", bar.chatCancel.isShown() && bar.chatCancel.getRight() <= title.getLeft());
    }

    /** A short name reads whole in the room that Back, Call and More leave in a contact's chat, and that Back and More leave in a group's, which has no Call. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortNameReadsWholeBetweenTheTitleControls() throws Exception {
        People.signUp("Alice");
        int harbour = People.befriend(People.device("Harbour Lights"));
        int group = NativeClassHolder.nativeApi().osnGroupCreateTinyGroup(new int[] {harbour});
        Activity main = ProgramStart.launch();
        ChatActivity.Companion.startMessage(main, harbour, "Harbour Lights", "", false, false, false, false);
        ChatActivity chat = (ChatActivity) Session.settle(main);
        ChatTitleBarBinding bar = chat.getBinding().titleBar.getBinding();
        assertTrue(bar.chatCall.isShown());
        assertEquals(0, bar.chatName.getLayout().getEllipsisCount(0));

        ChatActivity.Companion.startMessage(main, group, "", "", true, false, false, false);
        ChatActivity groupChat = (ChatActivity) Session.settle(chat);
        ChatTitleBarBinding groupBar = groupChat.getBinding().titleBar.getBinding();
        AccountSteps.until(() -> "Alice, Harbour Lights(2)".equals(groupBar.chatName.getText().toString()) && !groupBar.chatCall.isShown(), 30_000);
        Session.settle(groupChat);
        assertEquals(0, groupBar.chatName.getLayout().getEllipsisCount(0));
        assertTrue("clear of Back and More", groupBar.chatBack.getRight() <= groupBar.chatName.getLeft() && groupBar.chatName.getRight() <= groupBar.chatSetting.getLeft());
    }

    /** At 320 dp each of the attach row's seven labels reads whole: a label breaks only between its words. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attachLabelsReadWhole() throws Exception {
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));
        Activity main = ProgramStart.launch();
        ChatActivity.Companion.startMessage(main, bob, "Bob", "", false, false, false, false);
        ChatActivity chat = (ChatActivity) Session.settle(main);
        View root = chat.getWindow().getDecorView();
        People.tap(root.findViewById(ResourceIds.iv_msg_input_attach));
        Session.settle(chat);
        ViewGroup row = root.findViewById(ResourceIds.view_message_input_attach_container);
        assertTrue(row.isShown());
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView label = (TextView) row.getChildAt(i);
            for (int line = 1; line < label.getLineCount(); line++) {
                assertEquals(label.getText() + " breaks mid-word", ' ', label.getText().charAt(label.getLayout().getLineStart(line) - 1));
            }
        }
    }
}
