/*
 * A single Robolectric test moves an account from a second native instance onto this device. Dave
 * is made and logged in first. A NativeClass rooted under a folder in Dave's cache dir acts as the
 * old device, holding Erin (passcode secret6), who is linked both ways with Fay's device and has a
 * text from Fay waiting. The UI path goes through Switch users, the QR login option and a logout
 * confirmation to the migrate screen. Its debug text is handed to the old device to start and
 * confirm the move. A new passcode is then set here, and the test checks that Main is resumed with
 * Erin's name, contact, chat and live delivery. Finally two Back presses must leave nothing under
 * Main.
 */
package com.jalberio.im.component.qr;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.sdk.deso.NativeClass;
import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/**
 * J5: over Switch users, after logging out, this device shows a QR code, another device holding an account scans it and
 * confirms; the account moves here with its contacts and chats, and its Main, resumed, is the only screen left.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMigrateActivityTest {

    /**
     * Every native call here takes byte arrays, so test strings and paths are encoded as UTF-8.
     */
    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Finds the dialog fragment by tag and returns its window's decor view. A dialog that is not
     * shown gives null and a NullPointerException.
     */
    private static View dialog(Activity activity, String tag) {
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void movesAnAccountFromAnotherDevice() throws Exception {
        // The app is launched once before makeAccount and again after it; the second launch,
        // settled, is taken as Dave's Main.
        ProgramStart.launch();
        makeAccount("Dave", "secret5", true);
        MainActivity dave = (MainActivity) Session.settle(ProgramStart.launch());
        File other = new File(dave.getCacheDir(), "old-device");
        NativeClass oldDevice = new NativeClass();
        // The old device's data, tmp, res and dl directories all sit under one folder, so its
        // state stays apart from the app's own.
        assertTrue(oldDevice.osnInit(b(other + "/data"), b(other + "/tmp"), b(other + "/res"), b(other + "/dl"), 1));
        assertTrue(oldDevice.osnUserCreate(b("secret6")));
        assertTrue(oldDevice.osnUserSetProfile(b("{\"name\":\"Erin\"}")));
        NativeClass fay = People.device("Fay");
        // The returned int is Erin's peer id on Fay's device, used for both of Fay's sends.
        int erinOnFay = fay.osnContactAddByLink(oldDevice.osnUserCreateLink(0), b("hello"));
        // The old device adds Fay back through Fay's link; a positive return counts as success.
        assertTrue(oldDevice.osnContactAddByLink(fay.osnUserCreateLink(0), b("hi")) > 0);
        // Sent before the move, so this chat must travel with the account.
        assertTrue(fay.osnChatSendText(new int[] {erinOnFay}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, b("Fay to Erin"), 0, 0, 0, new byte[0]) > 0);

        dave.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_pers_host);
        tap(dave.getPersonalFragment().requireView().findViewById(ResourceIds.view_pers_switch_account));
        Activity list = Session.settle(dave);
        tap(list.findViewById(ResourceIds.add_existing_id));
        tap(dialog(list, "LoginOptionsDialog").findViewById(ResourceIds.tv_login_options_qr));
        tap(dialog(list, "TextConfirmedDialog").findViewById(ResourceIds.tv_dialog_delete_confirm)); // Dave is logged out
        Activity migrate = Session.settle(list);
        TextView link = migrate.findViewById(ResourceIds.debug_text);
        // Polls up to 5 seconds until the debug text holds the link, recognised by its leading
        // characters. That text is what the old device consumes below, in place of scanning the
        // image.
        until(() -> link.getText().toString().startsWith("[["), 5_000);
        // the code is shown large enough to be scanned
        assertTrue(migrate.findViewById(ResourceIds.iv_code_login_activity_qr_code).getWidth() >= 200 * migrate.getResources().getDisplayMetrics().density);
        // Start, then confirm with the old passcode; both must succeed before this device shows
        // its passcode input.
        assertTrue(oldDevice.osnMigrateStartOnOldDevice(b(link.getText().toString())));
        assertTrue(oldDevice.osnMigrateConfirmOnOldDevice(b("secret6")));

        // The null check covers the container not yet being inflated while the move is in
        // progress.
        until(() -> {
            View input = migrate.findViewById(ResourceIds.view_fragment_scan_migrate_input_container);
            return input != null && input.isShown();
        }, 10_000);
        // The new passcode differs from the old device's, so verifyPasscode below proves it was
        // set here.
        type(migrate.getWindow().getDecorView(), ResourceIds.ed_login_pass_code, "secret7");
        tap(migrate.findViewById(ResourceIds.view_login_page_login));
        until(migrate::isFinishing, 5_000);
        Activity main = Session.settle(migrate);
        assertTrue(main instanceof MainActivity);
        // RESUMED, not merely created, shows Main is the screen in front.
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(main));
        // The name comes from the old device's profile and is read at the active user index.
        assertEquals("Erin", LoginRepository.INSTANCE.getUserName(LoginRepository.INSTANCE.getActiveUserIndex()));
        assertTrue(LoginRepository.INSTANCE.verifyPasscode("secret7"));
        assertTrue(LoginRepository.INSTANCE.isLogin());

        // the old device's contact and chat came along, and a text sent after the move arrives here
        MainActivity moved = (MainActivity) main;
        // Each tab is selected by item id, and up to 10 seconds are allowed for the moved data to
        // appear.
        moved.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_conn_host);
        until(() -> People.shows(moved, "Fay"), 10_000);
        moved.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_chat_host);
        until(() -> People.shows(moved, "Fay to Erin"), 10_000);
        Session.settle(moved);
        // A text sent after the move must reach this device, showing that the link with Fay still
        // works for the moved account.
        assertTrue(fay.osnChatSendText(new int[] {erinOnFay}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, b("Fay after the move"), 0, 0, 0, new byte[0]) > 0);
        until(() -> People.shows(moved, "Fay after the move"), 10_000);

        // Main is the only screen left: Back, pressed twice as Main asks, leaves the app
        main.onBackPressed();
        main.onBackPressed();
        until(main::isFinishing, 5_000);
        // follow gives the activity left after Main finishes; the message names its class if that
        // is not Main, and Main being destroyed shows nothing was left beneath it.
        Activity left = ProgramStart.follow(main, 2_000);
        assertTrue("left under Main: " + left.getClass().getName(), left == main && main.isDestroyed());
    }
}
