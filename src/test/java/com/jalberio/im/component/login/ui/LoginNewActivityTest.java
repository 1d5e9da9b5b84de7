package com.jalberio.im.component.login.ui;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.NativeClassHolder;
import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.sdk.deso.NativeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.LoginRepository;

/**
 * J3: with accounts on the device and none logged in, the start opens the account list; the passcode logs in. Switch users
 * opens the list of the other accounts; the other one's passcode opens its main screen with its own chats and contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginNewActivityTest {

    /** [other], on another device, and the logged-in account add each other; the account writes [text] to it. Returns my id there. */
    private static int chatWith(NativeClass other, String text) {
        int me = other.osnContactAddByLink(People.myLink(), People.bytes("hello"));
        int peer = NativeClassHolder.nativeApi().osnContactAddByLink(other.osnUserCreateLink(0), People.bytes("hi"));
        assertTrue(NativeClassHolder.nativeApi().osnChatSendText(new int[] {peer}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, People.bytes(text), 0, 0, 0, new byte[0]) > 0);
        return me;
    }

    /** The screen is Main, resumed, listing [partner] among its contacts and the chat with [partner] (last text [text]), and not [other]; left on Chats. */
    private static MainActivity lists(Activity top, String partner, String text, String other) throws Exception {
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(top));
        MainActivity main = (MainActivity) top;
        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_conn_host);
        until(() -> People.shows(main, partner), 10_000);
        assertFalse(People.shows(main, other));
        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_chat_host);
        until(() -> People.shows(main, text), 10_000);
        assertFalse(People.shows(main, other));
        return main;
    }

    /** Switch users on Main's Personal tab, then the passcode of the other account; returns the screen that opens. */
    private static Activity switchUsers(MainActivity main, String passcode) throws Exception {
        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_pers_host);
        tap(main.getPersonalFragment().requireView().findViewById(ResourceIds.view_pers_switch_account));
        Activity list = Session.settle(main);
        type(list.getWindow().getDecorView(), ResourceIds.ed_login_pass_code, passcode);
        tap(list.findViewById(ResourceIds.view_login_page_login));
        until(list::isFinishing, 5_000);
        return Session.settle(list);
    }

    @Test
    public void picksAnAccountAndLogsInWithItsPasscode() throws Exception {
        ProgramStart.launch();
        makeAccount("Bob", "secret2", true);
        NativeClass dan = People.device("Dan");
        int bobOnDan = chatWith(dan, "Bob to Dan");
        assertTrue(LoginRepository.INSTANCE.logout());
        makeAccount("Carol", "secret3", true);
        chatWith(People.device("Eve"), "Carol to Eve");
        assertTrue(LoginRepository.INSTANCE.logout());

        Activity list = ProgramStart.launch();
        assertEquals(LoginNewActivity.class, list.getClass());
        assertEquals(1, ((LoginNewActivity) list).getSelectedIndex()); // the account logged in last
        type(list.getWindow().getDecorView(), ResourceIds.ed_login_pass_code, "secret3");
        tap(list.findViewById(ResourceIds.view_login_page_login));

        Intent next = nextStarted(list, 5_000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginRepository.INSTANCE.isLogin());
        assertEquals("Carol", LoginRepository.INSTANCE.getUserName(LoginRepository.INSTANCE.getActiveUserIndex()));

        // Switch users to Bob: his main screen lists his own contact and chat, and takes Dan's new text; then back to Carol
        MainActivity carol = lists(Session.settle(ProgramStart.start(next)), "Eve", "Carol to Eve", "Dan");
        MainActivity bob = lists(switchUsers(carol, "secret2"), "Dan", "Bob to Dan", "Eve");
        Session.settle(bob); // the list's own fetches are done: Dan's text shows only as the list follows new messages
        assertTrue(dan.osnChatSendText(new int[] {bobOnDan}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, People.bytes("Dan to Bob"), 0, 0, 0, new byte[0]) > 0);
        until(() -> People.shows(bob, "Dan to Bob"), 10_000);
        lists(switchUsers(bob, "secret3"), "Eve", "Carol to Eve", "Dan");
    }

    /** At the default 320x470 dp each name shows on one line (whole or ending in "…") under its own avatar, clear of its neighbours. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
    public void namesReadApartUnderTheirAvatars() throws Exception {
        ProgramStart.launch();
        makeAccount("Wendeline", "secret1", false);
        makeAccount("Cormac", "secret2", false);
        makeAccount("Ysolde", "secret3", false);

        Activity list = ProgramStart.launch();
        RecyclerView rows = list.findViewById(ResourceIds.rv_login_user_list);
        until(() -> rows.getChildCount() >= 2 && ((TextView) rows.getChildAt(0).findViewById(ResourceIds.tv_login_list_user_name)).getLayout() != null, 5_000);
        int lastRight = Integer.MIN_VALUE;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            View avatar = row.findViewById(ResourceIds.iv_login_list_user_avatar);
            TextView name = row.findViewById(ResourceIds.tv_login_list_user_name);
            Layout text = name.getLayout();
            assertEquals(name.getText() + " on one line", 1, text.getLineCount());
            int left = row.getLeft() + name.getLeft() + name.getTotalPaddingLeft() + (int) Math.floor(text.getLineLeft(0));
            int right = row.getLeft() + name.getLeft() + name.getTotalPaddingLeft() + (int) Math.ceil(text.getLineRight(0));
            assertTrue(name.getText() + " within its row", left >= row.getLeft() && right <= row.getRight());
            assertTrue(name.getText() + " under its avatar", left < row.getLeft() + avatar.getRight() && right > row.getLeft() + avatar.getLeft());
            assertTrue(name.getText() + " apart from the name before it", left > lastRight);
            lastRight = right;
        }
    }
}
