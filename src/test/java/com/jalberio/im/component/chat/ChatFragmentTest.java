/*
 * Drives the chat list inside MainActivity. Session sets up a signed-in account with a partner
 * whose messages arrive through the core. Each step changes state through the list's item menu or
 * through the partner's core, calls Session.settle and then polls with AccountSteps.until or a
 * bounded settle loop until the RecyclerView rows show the change. badge, lastMessage and names
 * read the rows currently attached to the RecyclerView. A third test finds the push-mode reminder
 * on the chat fragment's child fragment manager and swipes its options into view before tapping
 * them.
 */
package com.jalberio.im.component.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.Swipes;
import app.res2.StringResourceIds;
import app.binding.PushModeSettingBinding;
import com.jalberio.im.component.commonui.dialog.PushModeSettingDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.connections.model.ConnectionRepository;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.model.MessageRepository;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.im.component.voip.CallPartner;
import com.jalberio.sdk.deso.NativeClass;
import com.jalberio.wallet.model.BpTransDetail;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unnamed.LoginRepository;

/** J9: a chat with unread messages shows in the chat list with its badge and the summary of its last message (a text, a photo, a voice or video call, a payment); its menu marks it read, unread again, archives it (back with the next message), and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Test
    public void chatListShowsUnreadChatAndItsMenuMarksReadUnreadAndDeletes() throws Exception {
        Session s = new Session();
        s.partnerSays("one");
        s.partnerSays("two");
        MainActivity main = s.main;
        ChatFragment list = main.getChatFragment();
        RecyclerView rv = main.findViewById(ResourceIds.rv_chat_tab_list);
        Session.settle(main);
        // the list is fetched on an IO coroutine, a second after the core's last event
        AccountSteps.until(() -> rv.getAdapter().getItemCount() == 1 && badge(rv) != null && badge(rv).isShown()
                && "2".equals(badge(rv).getText().toString()), 30_000);
        // The core's unread count for the partner agrees with the badge's 2.
        assertEquals(2, NativeClassHolder.INSTANCE.getInstance().osnChatGetUnreadCount(s.partnerPeer));

        list.showItemMenu(rv.getChildAt(0), 0);
        // Menu entries are tapped by their visible text in the float menu's content view.
        Session.tap(main.getFloatMenu().getContentView(), main.getString(StringResourceIds.LEFT_STROKE_READ_BUTTON));
        // The core's count is already 0 right after the tap, while the badge is hidden only after
        // the list refreshes.
        assertEquals(0, NativeClassHolder.INSTANCE.getInstance().osnChatGetUnreadCount(s.partnerPeer));
        Session.settle(main);
        AccountSteps.until(() -> badge(rv) != null && !badge(rv).isShown(), 30_000);

        list.showItemMenu(rv.getChildAt(0), 0);
        Session.tap(main.getFloatMenu().getContentView(), main.getString(StringResourceIds.LEFT_STROKE_UNREAD_BUTTON));
        // Marking the chat unread again gives a count of 1, not the earlier 2.
        assertEquals(1, NativeClassHolder.INSTANCE.getInstance().osnChatGetUnreadCount(s.partnerPeer));
        Session.settle(main);
        AccountSteps.until(() -> badge(rv) != null && badge(rv).isShown(), 30_000);

        list.showItemMenu(rv.getChildAt(0), 0);
        Session.tap(main.getFloatMenu().getContentView(), main.getString(StringResourceIds.LEFT_STROKE_ARCHIVE_BUTTON));
        Session.settle(main);
        AccountSteps.until(() -> rv.getAdapter().getItemCount() == 0, 30_000);
        // A new message brings the archived chat back into the list.
        s.partnerSays("three");
        // the row reads the summary of the last message: a text, a photo, a call, a payment
        Session.settle(main);
        AccountSteps.until(() -> rv.getAdapter().getItemCount() == 1 && badge(rv) != null && "three".equals(lastMessage(rv)), 30_000);
        // An 8x8 image is encoded as PNG with desktop ImageIO so the partner has real photo bytes
        // to send.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] photo = png.toByteArray();
        // The same PNG bytes fill each image argument; a positive return is taken as a sent
        // message.
        assertTrue(s.partner.osnChatSendPhoto(new int[] {s.meOnPartner}, 0, 0, -1, 0, false, photo, photo, 8, 8,
                new byte[0], 0, 0, photo, 8, 8, 0, 0, 0, new byte[0]) > 0);
        // The loop settles up to 30 times and stops early once the summary matches; the assert
        // then reports the text it last read.
        for (int i = 0; i < 30 && !"[Photo]".equals(lastMessage(rv)); i++) Session.settle(main);
        assertEquals("[Photo]", lastMessage(rv));
        // Calling and hanging up leaves a call record as the chat's last message.
        CallPartner call = new CallPartner(s.partner, s.meOnPartner);
        call.call();
        call.hangUp();
        for (int i = 0; i < 30 && !"[Voice call]".equals(lastMessage(rv)); i++) Session.settle(main);
        assertEquals("[Voice call]", lastMessage(rv));
        // a video call, and a payment I send from the chat (the card the pay sheet's result sends)
        CallPartner video = new CallPartner(s.partner, s.meOnPartner);
        video.call(true);
        video.hangUp();
        for (int i = 0; i < 30 && !"[video call]".equals(lastMessage(rv)); i++) Session.settle(main);
        assertEquals("[video call]", lastMessage(rv));
        BpTransDetail paid = new BpTransDetail();
        paid.setSeqid("1");
        paid.setToken("btc");
        paid.setAmount("0.25");
        MessageRepository.INSTANCE.sendBeepayTransInfo(s.partnerPeer, paid);
        for (int i = 0; i < 30 && !"[Transfer]".equals(lastMessage(rv)); i++) Session.settle(main);
        assertEquals("[Transfer]", lastMessage(rv));

        list.showItemMenu(rv.getChildAt(0), 0);
        // The delete entry's title is read from the menu item itself rather than from a string
        // resource.
        Session.tap(main.getFloatMenu().getContentView(), main.getFloatMenu().getMenu().findItem(ResourceIds.menu_item_delete).getTitle().toString());
        Session.settle(main);
        AccountSteps.until(() -> rv.getAdapter().getItemCount() == 0, 30_000);
        // After deletion the core no longer reports the chat as active.
        assertFalse(NativeClassHolder.INSTANCE.getInstance().osnChatActive(s.partnerPeer));
    }

    /** J10, J23: a new group's and a new chat space's rows read their names; renamed while one of them is open, the list reads the new names when it shows again. */
    @Test
    public void groupAndSpaceRowsReadTheirNamesAndARename() throws Exception {
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));
        // People.until waits for MainActivity to come up after launch.
        MainActivity main = (MainActivity) People.until(ProgramStart.launch(), MainActivity.class);
        NativeClass core = NativeClassHolder.nativeApi();
        int group = ConnectionRepository.INSTANCE.createGroup(new int[] {bob});
        int space = UniverseCommunityRepository.INSTANCE.createCommunity("Lanterns", true, true, false, false, false);
        // A single send addresses both the group and the space, so each gets a message.
        assertTrue(core.osnChatSendText(new int[] {group, space}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("Lights on at dusk"), 0, 0, 0, new byte[0]) > 0);
        RecyclerView rv = main.findViewById(ResourceIds.rv_chat_tab_list);
        Session.settle(main);
        // The new group has no name of its own, so its row reads its members' names joined by a
        // comma.
        AccountSteps.until(() -> names(rv).containsAll(List.of("Alice, Bob", "Lanterns")), 30_000);

        // Opening the group chat covers the list before both names change.
        Session.tap(rv, "Alice, Bob");
        Activity chat = Session.settle(main);
        assertTrue(core.osnGroupSetProfile(group, Session.b("{\"name\":\"Hikers\"}")));
        assertTrue(core.osnCommunitySetData(space, CommunityDataType.NAME, Session.b("Climbers")));
        // Finishing the chat shows the list again, and the list then reads the new names.
        chat.finish();
        Session.settle(chat);
        AccountSteps.until(() -> names(rv).containsAll(List.of("Hikers", "Climbers")), 30_000);
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Only rows currently attached to the RecyclerView are read, so the result has
        // getChildCount entries.
        for (int i = 0; i < rv.getChildCount(); i++) names.add(((TextView) rv.getChildAt(i).findViewById(ResourceIds.tv_chat_tab_list_item_name)).getText().toString());
        return names;
    }

    /** At the default size the push-mode reminder over a new account's chat list scrolls to Slow mode and Confirm, which saves it. */
    @Test
    public void pushModeReminderScrollsToItsConfirm() throws Exception {
        Shadows.shadowOf(androidx.test.core.app.ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions("android.permission.POST_NOTIFICATIONS");
        Session s = new Session();
        // The reminder is a child fragment of the chat fragment, tagged with its class's simple
        // name.
        PushModeSettingDialog reminder = (PushModeSettingDialog) s.main.getChatFragment().getChildFragmentManager()
                .findFragmentByTag(PushModeSettingDialog.class.getSimpleName());
        View window = reminder.getDialog().getWindow().getDecorView();
        PushModeSettingBinding mode = reminder.binding.pushModeSetting.binding;
        // At the default size the option lies off screen, so it is swiped up whole before the tap.
        assertTrue("shown whole", Swipes.swipedIntoView(mode.slowContainer));
        AccountSteps.tap(mode.slowContainer);
        assertTrue("shown whole", Swipes.swipedIntoView(mode.next));
        AccountSteps.tap(mode.next);
        // The reminder counts as closed when its dialog is gone or no longer showing.
        AccountSteps.until(() -> reminder.getDialog() == null || !reminder.getDialog().isShowing(), 5_000);
        assertTrue(LoginRepository.INSTANCE.getPushModeSettingSlowMode());
    }

    /** The unread badge of the first row, once the list has laid it out. */
    private static TextView badge(RecyclerView rv) {
        // Null until a row is laid out, which is why the waits check for null first.
        return rv.getChildCount() == 0 ? null : rv.getChildAt(0).findViewById(ResourceIds.tv_chat_tab_list_item_unread_bubble);
    }

    private static String lastMessage(RecyclerView rv) {
        // Reads row 0 without a check, so callers use it only once a row exists.
        return ((TextView) rv.getChildAt(0).findViewById(ResourceIds.tv_chat_tab_list_item_msg)).getText().toString();
    }
}
