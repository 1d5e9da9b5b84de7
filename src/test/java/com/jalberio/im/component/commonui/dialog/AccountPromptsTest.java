/*
 * Covers two account prompts over the main screen. mainAfterLogin creates a user with passcode
 * passcode1 and completes the login with or without auto login. It sets the passcode check
 * interval to one day and the last check to two days ago, then restarts main as the task's only
 * screen. With auto login the overdue check brings up DialogVerifyPassword. The second test logs
 * in a second device, uses it to log this one out remotely, and answers the FullScreenLogoutDialog
 * over the privacy screen, first keeping the session with the passcode and then ending it.
 */
package com.jalberio.im.component.commonui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.login.ui.LoginNewActivity;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.setting.PrivacyActivity;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.core.BaseActivity;
import com.jalberio.sdk.deso.NativeClass;
import java.time.Duration;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J61: the passcode re-check after its interval, and the prompt when another device logs this one out. */
@RunWith(RobolectricTestRunner.class)
public class AccountPromptsTest {

    private static MainActivity mainAfterLogin(boolean autoLogin) throws Exception {
        Activity top = ProgramStart.launch();
        assertTrue(LoginRepository.INSTANCE.createUser("passcode1"));
        LoginRepository.INSTANCE.completeLogin(autoLogin);
        AccountSteps.until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 30_000); // the passcode times are kept per uid
        // 86,400,000 ms is 24 hours; with the last check set 48 hours ago, the check is overdue as
        // soon as main shows.
        CommonExtKt.setPasswordVerifyDuration(86_400_000L);
        CommonExtKt.setPasswordVerifyTimestamp(System.currentTimeMillis() - 2 * 86_400_000L);
        // main as the only screen, as after a login by words
        MainActivity.Companion.startClearLastTask((BaseActivity) top);
        // settle returns the activity on top, which is main once the clear-task start has
        // finished.
        return (MainActivity) Session.settle(top);
    }

    private static <T extends Fragment> T shown(Activity screen, Class<T> type) {
        // Only the activity's own fragments are searched, and the first one of the given type is
        // returned, or null if there is none.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void passcodeRecheckAfterItsIntervalDoublesItOnSuccess() throws Exception {
        MainActivity main = mainAfterLogin(true);
        AccountSteps.until(() -> shown(main, DialogVerifyPassword.class) != null, 30_000);
        DialogVerifyPassword dialog = shown(main, DialogVerifyPassword.class);
        EditText edit = dialog.getEdit();
        // A wrong passcode keeps the dialog open and shows its warning.
        edit.setText("wrong-passcode");
        dialog.getConfirmContainer().performClick();
        assertTrue(dialog.getWarning().isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click throttle
        edit.setText("passcode1");
        dialog.getConfirmContainer().performClick();
        AccountSteps.until(() -> shown(main, DialogVerifyPassword.class) == null, 30_000);
        // Success doubles the interval from 86,400,000 to 172,800,000 ms.
        assertEquals(2 * 86_400_000L, CommonExtKt.getPasswordVerifyDuration());
    }

    @Test
    public void remoteLogoutFromAnotherDeviceShowsThePromptThatKeepsOrEndsTheSession() throws Exception {
        MainActivity main = mainAfterLogin(false);
        // Without auto login the overdue check does not show, so the remote-logout prompt has the
        // screen to itself.
        assertNull(shown(main, DialogVerifyPassword.class));
        Session.tap(main.getPersonalFragment().requireView(), "Privacy and security"); // main is stopped under it
        Activity privacy = ProgramStart.follow(main, 3_000);
        assertTrue(privacy.toString(), privacy instanceof PrivacyActivity);
        NativeClass other = Session.secondDevice("passcode1", "passcode2");
        // The device list is UTF-8 JSON with one entry per logged-in device, two here.
        JSONArray devices = new JSONArray(new String(other.osnDeviceRemoteLoginPupolate(), "UTF-8"));
        assertEquals(2, devices.length());
        // The entry at index 1 is taken as this device, the target of the remote logout.
        byte[] mine = Session.b(devices.getJSONObject(1).getString("device_id"));
        assertTrue(other.osnDeviceRemoteLogout(mine));

        // "ignore", then a wrong passcode is refused and the right one keeps the session
        AccountSteps.until(() -> shown(privacy, FullScreenLogoutDialog.class) != null, 30_000);
        FullScreenLogoutDialog prompt = shown(privacy, FullScreenLogoutDialog.class);
        prompt.ignore.findViewById(ResourceIds.view_common_button_card).performClick(); // the button's card takes the tap
        // Ignore reveals the passcode field instead of closing the prompt.
        assertTrue(prompt.passwordContainer.isShown());
        prompt.editPassword.setText("wrong-passcode");
        prompt.getView().findViewById(ResourceIds.tv_dialog_device_remote_logout_confirm).performClick();
        AccountSteps.until(() -> prompt.wrongTip.isShown(), 30_000);
        // After the wrong passcode the same prompt is still shown.
        assertEquals(prompt, shown(privacy, FullScreenLogoutDialog.class));
        prompt.editPassword.setText("passcode1");
        prompt.getView().findViewById(ResourceIds.tv_dialog_device_remote_logout_confirm).performClick();
        AccountSteps.until(() -> shown(privacy, FullScreenLogoutDialog.class) == null, 30_000);
        assertNull(shown(main, FullScreenLogoutDialog.class));
        assertTrue(LoginRepository.INSTANCE.isLogin());
        // After the session is kept, the second device's online count reads 1.
        assertEquals(1, other.osnDeviceRemoteOnlieCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the prompt's countdown: the session stays kept
        assertTrue(LoginRepository.INSTANCE.isLogin());
        assertEquals(privacy, ProgramStart.follow(privacy, 3_000));

        assertTrue(other.osnDeviceRemoteLogout(mine));
        AccountSteps.until(() -> shown(privacy, FullScreenLogoutDialog.class) != null, 30_000);
        // The log-out button ends the session at once, with no passcode.
        shown(privacy, FullScreenLogoutDialog.class).getView().findViewById(ResourceIds.view_dialog_device_remote_logout_log_out).performClick();
        AccountSteps.until(() -> !LoginRepository.INSTANCE.isLogin(), 30_000);
        Activity top = ProgramStart.follow(privacy, 3_000);
        assertTrue(top.toString(), top instanceof LoginNewActivity);
        assertTrue(main.isDestroyed()); // the account list's clear-task start ends the task's screens
    }
}
