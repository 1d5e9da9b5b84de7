/*
 * Drives the group screens end to end under Robolectric on a 1200 dp tall screen. One local
 * account talks to peer devices that People simulates in the same process, and the results are
 * read back through the native API and ConnectionRepository. Three shared helpers support the
 * tests. dialog settles an activity and returns the root view of a showing dialog fragment.
 * cancelDeleteTwice checks that cancelled deletes change nothing. group returns the first contact
 * with a positive group size, or -1 once none is left, so it names the current group's peer id.
 */
package com.jalberio.im.component.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.FlagBits;
import Peers.NativeClassHolder;
import Peers.NetworkStatus;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.chat.ChatTabListAdapter;
import com.jalberio.im.component.chat.data.Contact;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.connections.model.ConnectionRepository;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.profile.SetDisplayNameActivity;
import com.jalberio.sdk.deso.NativeClass;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J23: a small group made in the picker from two contacts is listed in the groups list and gets a member's message from his device; its profile removes a member and adds it back, renames it, mutes and clears it, then I, its owner, am offered the dissolve, which ends it for Bob too, closes its profile and takes its chat out of Chats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupsListActivityTest {

    /**
     * Settles first so that a dialog shown by a click or by posted work is attached before the
     * lookup. The assertion fails with the tag if the fragment is missing, not added or hidden.
     * Callers use the decor view to find buttons by id or to tap them by text.
     */
    private static View dialog(Activity activity, String tag) throws Exception {
        Session.settle(activity);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " is not shown", dialog != null && dialog.isAdded() && dialog.getDialog().isShowing());
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** J23: a delete cancelled at its confirmation leaves the group as it was, and Settings opens the sheet again, twice. */
    private static void cancelDeleteTwice(GroupProfileActivity profile, String sheet, int deleteId) throws Exception {
        // Recorded before the loop so the final check proves that two cancelled confirmations left
        // the relationship unchanged. Each pass also shows that Settings can open the sheet again
        // after a cancel.
        int relationship = ConnectionRepository.INSTANCE.fetchContactInfo(profile.getPeerId()).getRelationship();
        for (int i = 0; i < 2; i++) {
            People.tap(profile.setting);
            People.tap(dialog(profile, sheet).findViewById(deleteId));
            People.tap(dialog(profile, "TextConfirmedDialog").findViewById(ResourceIds.tv_dialog_cancel));
        }
        assertEquals(relationship, (int) ConnectionRepository.INSTANCE.fetchContactInfo(profile.getPeerId()).getRelationship());
    }

    /**
     * Scans the contacts list from offset 0 and returns the first one that has members.
     */
    private static int group() {
        for (Contact c : ConnectionRepository.INSTANCE.getContacts(0, true)) {
            // The null check comes first because unboxing a null group size for the comparison
            // would throw.
            if (c.getGroupSize() != null && c.getGroupSize() > 0) return c.getPeerId();
        }
        // -1 is never a real peer id in these tests, so after the dissolve the caller can assert
        // that group() no longer matches the old id.
        return -1;
    }

    @Test
    public void createsAGroupRemovesAMemberAndDissolves() throws Exception {
        // Alice is the local account, while Bob and Carol each get their own simulated device.
        // Both are befriended before launch so the picker lists them, and bob keeps Bob's peer id
        // as seen from Alice for the member check later on.
        People.signUp("Alice");
        NativeClass bobDevice = People.device("Bob");
        int bob = People.befriend(bobDevice);
        People.befriend(People.device("Carol"));
        Activity top = ProgramStart.launch();

        ChooseContactUserActivity.Companion.startGroupCreateFromScratch(top);
        ChooseContactUserActivity picker = (ChooseContactUserActivity) Session.settle(top);
        // each contacts list here is fetched on an IO coroutine
        AccountSteps.until(() -> People.shows(picker, "Carol"), 30_000);
        assertTrue(ProgramStart.visibleTexts(picker).toString(), People.click(picker, "Bob"));
        assertTrue(People.click(picker, "Carol"));
        // With two contacts picked, tapping the send container creates the group, and the picker
        // must already be finishing right after the tap.
        People.tap(picker.sendContainer.bg);
        assertTrue(picker.isFinishing());
        // the group's chat opens over the one main screen and my text shows in it: Back returns to it, which lists the group, and Back twice leaves the app
        Activity chat = People.until(picker, ChatActivity.class);
        assertTrue(chat instanceof ChatActivity);
        ((EditText) chat.findViewById(ResourceIds.et_msg_input_text)).setText("Lights on at dusk");
        chat.findViewById(ResourceIds.iv_msg_input_send).performClick();
        AccountSteps.until(() -> People.shows(chat, "Lights on at dusk"), 10_000);
        chat.onBackPressed();
        // Back from the chat must settle on the same Main instance rather than a new one.
        assertSame(top, Session.settle(chat));
        RecyclerView chats = top.findViewById(ResourceIds.rv_chat_tab_list);
        // group() is evaluated again on each poll because the group only gets a peer id once the
        // repository lists it.
        AccountSteps.until(() -> ((ChatTabListAdapter) chats.getAdapter()).getItems().stream().anyMatch(c -> Integer.valueOf(group()).equals(c.getChatId())), 30_000);
        top.onBackPressed();
        top.onBackPressed();
        AccountSteps.until(top::isFinishing, 5_000);
        // left == top shows that no other screen opened under Main as the app closed. A fresh
        // launch then carries on with the test.
        Activity left = ProgramStart.follow(top, 2_000);
        assertTrue("left under Main: " + left.getClass().getName(), left == top && top.isDestroyed());
        top = ProgramStart.launch();

        Activity groups = ProgramStart.start(new Intent(top, GroupsListActivity.class));
        // The group has no name yet, so the list shows a name built from the members' names.
        AccountSteps.until(() -> People.shows(groups, "Alice, Bob, Carol"), 30_000);

        int group = group();
        // Bob writes to the group from his own device: it reaches mine
        int groupOnBob = new JSONArray(new String(bobDevice.osnContactPopulateInfo(2), StandardCharsets.UTF_8)).getJSONObject(0).getInt("peer");
        // A positive result counts as a sent message. The trailing zeros and the empty byte array
        // are passed the same way in every send in these tests.
        assertTrue(bobDevice.osnChatSendText(new int[] {groupOnBob}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, People.bytes("hello from Bob"), 0, 0, 0, new byte[0]) > 0);
        Session.settle(groups);
        // Searches the whole history range, from 0 to Long.MAX_VALUE, for Bob's text.
        assertTrue(new String(NativeClassHolder.nativeApi().osnChatGetHistory(group, 0, Long.MAX_VALUE, 0, false)).contains("hello from Bob"));
        GroupProfileActivity.Companion.start(groups, group, "");
        GroupProfileActivity profile = (GroupProfileActivity) Session.settle(groups);
        RecyclerView grid = profile.recyclerView;
        // The last cell of the member grid opens the picker in remove mode.
        People.tap(grid.getChildAt(grid.getChildCount() - 1));
        ChooseContactUserActivity remover = (ChooseContactUserActivity) Session.settle(profile);
        AccountSteps.until(() -> People.shows(remover, "Bob") && People.shows(remover, "Carol"), 30_000);
        assertTrue(People.click(remover, "Carol"));
        People.tap(remover.sendContainer.bg);
        // Confirms the removal by tapping the dialog's button labelled Remove.
        Session.tap(dialog(remover, "TextConfirmedDialog"), "Remove");
        // An order-sensitive comparison: afterwards the participant list is exactly Bob's id.
        assertArrayEquals(new int[] {bob}, NativeClassHolder.nativeApi().osnGroupParticipants(group));
        profile.recreate(); // Robolectric does not restart the profile when the picker closes: a new instance reads the members again
        profile = (GroupProfileActivity) Session.settle(profile);
        grid = profile.recyclerView;
        // The second-to-last cell of the rebuilt grid opens the picker in add mode.
        People.tap(grid.getChildAt(grid.getChildCount() - 2));
        ChooseContactUserActivity adder = (ChooseContactUserActivity) Session.settle(profile);
        People.tap(adder.sendContainer.bg);
        // Sending before any contact is picked is refused with the NO_CONTACT_INVITE toast, before
        // Carol's row is even waited for.
        assertEquals(adder.getString(StringResourceIds.NO_CONTACT_INVITE), ShadowToast.getTextOfLatestToast());
        AccountSteps.until(() -> People.shows(adder, "Carol"), 30_000);
        assertTrue(ProgramStart.visibleTexts(adder).toString(), People.click(adder, "Carol"));
        People.tap(adder.sendContainer.bg);
        Session.settle(adder);
        // Back to two participants once Carol is added again.
        assertEquals(2, NativeClassHolder.nativeApi().osnGroupParticipants(group).length);

        People.tap(profile.setting);
        People.tap(dialog(profile, "GroupProfileSettingDialog").findViewById(ResourceIds.tv_profile_setting_set_group_name));
        SetDisplayNameActivity rename = (SetDisplayNameActivity) Session.settle(profile);
        rename.groupNameEdit.setText("Hikers");
        People.tap(rename.save);
        AccountSteps.until(rename::isFinishing, 30_000); // it saves on an IO coroutine, then ends
        Session.settle(rename);
        assertEquals("Hikers", ConnectionRepository.INSTANCE.fetchContactInfo(group).getName());
        People.tap(profile.mute);
        // Checked straight after the tap with no wait, so muting has to set the MUTE flag
        // synchronously.
        assertTrue(NativeClassHolder.nativeApi().osnContactGetFlag(group, FlagBits.MUTE));
        // Sends "hi all" so there is history to clear.
        assertTrue(NativeClassHolder.nativeApi().osnChatSendText(new int[] {group}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, People.bytes("hi all"), 0, 0, 0, new byte[0]) > 0);
        People.tap(profile.clearHistory);
        Session.tap(dialog(profile, "TextConfirmedDialog"), profile.getString(StringResourceIds.YES));
        assertFalse(new String(NativeClassHolder.nativeApi().osnChatGetHistory(group, 0, Long.MAX_VALUE, 0, false)).contains("hi all"));
        // A text sent after the clear means the group still holds messages when it is dissolved,
        // which the closing Chats check depends on.
        assertTrue(NativeClassHolder.nativeApi().osnChatSendText(new int[] {group}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, People.bytes("bye all"), 0, 0, 0, new byte[0]) > 0);

        // Owner case, where the sheet is GroupProfileSettingDialog and its delete id is
        // tv_profile_setting_delete. The third test's lost groups use ProfileSettingDialog with
        // tv_profile_setting_delete_contact instead.
        cancelDeleteTwice(profile, "GroupProfileSettingDialog", ResourceIds.tv_profile_setting_delete);
        People.tap(profile.setting);
        People.tap(dialog(profile, "GroupProfileSettingDialog").findViewById(ResourceIds.tv_profile_setting_delete));
        // I made it: I am offered the dissolve, which ends it for Bob too
        Session.tap(dialog(profile, "TextConfirmedDialog"), profile.getString(StringResourceIds.DELETE_AND_DISMISS_GROUP));
        Session.settle(profile);
        assertFalse(group() == group);
        // On Bob's device the group's relationship field now reads DISSOLVED.
        assertEquals(NetworkStatus.DISSOLVED, new JSONObject(new String(bobDevice.osnContactInfo(groupOnBob), StandardCharsets.UTF_8)).getInt("relationship"));
        assertTrue(profile.isFinishing());
        assertEquals(profile.getString(StringResourceIds.SUCCEEDED_TIPS), ShadowToast.getTextOfLatestToast());
        // deleted with its texts: back on Main, Chats no longer lists it
        groups.onBackPressed();
        assertSame(top, Session.settle(groups));
        RecyclerView rows = top.findViewById(ResourceIds.rv_chat_tab_list);
        // Waits until no Chats row carries the old group id.
        AccountSteps.until(() -> ((ChatTabListAdapter) rows.getAdapter()).getItems().stream().noneMatch(c -> Integer.valueOf(group).equals(c.getChatId())), 30_000);
    }

    /** J23: a new group name typed in its profile's rename screen is saved by the keyboard's Done key as by Save. */
    @Test
    public void doneKeySavesTheGroupName() throws Exception {
        People.signUp("Alice");
        // Makes the group directly through the native API, with Bob as the only other member, so
        // no picker is needed.
        int group = NativeClassHolder.nativeApi().osnGroupCreateTinyGroup(new int[] {People.befriend(People.device("Bob"))});
        Activity top = ProgramStart.launch();
        GroupProfileActivity.Companion.start(top, group, "");
        GroupProfileActivity profile = (GroupProfileActivity) Session.settle(top);
        People.tap(profile.setting);
        People.tap(dialog(profile, "GroupProfileSettingDialog").findViewById(ResourceIds.tv_profile_setting_set_group_name));
        SetDisplayNameActivity rename = (SetDisplayNameActivity) Session.settle(profile);
        rename.groupNameEdit.setText("Hikers");
        // Simulates the keyboard's Done key; Save is never tapped in this test.
        rename.groupNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AccountSteps.until(() -> "Hikers".equals(ConnectionRepository.INSTANCE.fetchContactInfo(group).getName()), 10_000); // saved on an IO coroutine
    }

    /** J23: in Bob's groups I am offered the leave only; once he removes me from one and dissolves the other, each Chats row still reads its name, opens a chat without the input, and its profile's delete takes the row away. */
    @Test
    public void aLostGroupKeepsItsNamedRowUntilDeleted() throws Exception {
        People.signUp("Alice");
        NativeClass bob = People.device("Bob");
        People.befriend(bob);
        // Alice's peer id as Bob's device sees her, looked up by her link.
        int me = bob.osnContactGetByLink(People.myLink());
        // Both groups are made on Bob's device with Alice as the only other member, so Alice is a
        // member of each but not the owner.
        int[] made = {bob.osnGroupCreateTinyGroup(new int[] {me}), bob.osnGroupCreateTinyGroup(new int[] {me})};
        assertTrue(bob.osnGroupSetProfile(made[0], People.bytes("{\"name\":\"Rowers\"}")));
        assertTrue(bob.osnGroupSetProfile(made[1], People.bytes("{\"name\":\"Divers\"}")));
        // One send reaches both groups, because both ids go in the recipient array.
        assertTrue(bob.osnChatSendText(made, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, People.bytes("see you at the lake"), 0, 0, 0, new byte[0]) > 0);
        Activity main = People.until(ProgramStart.launch(), MainActivity.class);
        AccountSteps.until(() -> People.shows(main, "Rowers") && People.shows(main, "Divers"), 30_000);
        // group() picks whichever group comes first; either one serves for the leave-only check.
        GroupProfileActivity.Companion.start(main, group(), "");
        GroupProfileActivity profile = (GroupProfileActivity) Session.settle(main);
        People.tap(profile.setting);
        TextView delete = dialog(profile, "GroupProfileSettingDialog").findViewById(ResourceIds.tv_profile_setting_delete);
        // A member sees the DELETE_AND_QUIT_GROUP label, not the dissolve one the owner gets in
        // the first test.
        assertEquals(profile.getString(StringResourceIds.DELETE_AND_QUIT_GROUP), delete.getText().toString());
        // The sheet is closed with its own cancel so that cancelDeleteTwice can open it fresh.
        People.tap(dialog(profile, "GroupProfileSettingDialog").findViewById(ResourceIds.tv_dialog_cancel));
        cancelDeleteTwice(profile, "GroupProfileSettingDialog", ResourceIds.tv_profile_setting_delete);
        profile.finish();
        Session.settle(profile);

        assertTrue(bob.osnGroupMemberRemove(made[0], new int[] {me}));
        // Bob leaves Divers with true, which the test counts as dissolving it, while Rowers only
        // loses Alice.
        assertTrue(bob.osnGroupLeave(made[1], true));
        for (String name : new String[] {"Rowers", "Divers"}) {
            AccountSteps.until(() -> People.shows(main, name), 30_000);
            assertTrue(People.click(main, name));
            ChatActivity chat = (ChatActivity) Session.settle(main);
            // A lost group's chat still shows its name but hides the message input.
            AccountSteps.until(() -> People.shows(chat, name) && !chat.findViewById(ResourceIds.et_msg_input_text).isShown(), 10_000);
            People.tap(chat.getBinding().titleBar.getBinding().chatSetting);
            GroupProfileActivity lost = (GroupProfileActivity) Session.settle(chat);
            cancelDeleteTwice(lost, "ProfileSettingDialog", ResourceIds.tv_profile_setting_delete_contact);
            People.tap(lost.setting);
            // Deletes by tapping the label texts of the sheet and the confirmation, not by view
            // id.
            Session.tap(dialog(lost, "ProfileSettingDialog"), lost.getString(StringResourceIds.DELETE_GROUP));
            Session.tap(dialog(lost, "TextConfirmedDialog"), lost.getString(StringResourceIds.DELETE_BUTTON));
            AccountSteps.until(lost::isFinishing, 10_000); // it deletes on an IO coroutine, then goes back to Main
            // Once the delete finishes, the screen settles back on the same Main instance.
            assertSame(main, Session.settle(lost));
            AccountSteps.until(() -> !People.shows(main, name), 30_000);
        }
    }
}
