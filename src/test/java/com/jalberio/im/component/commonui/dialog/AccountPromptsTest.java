package com.jalberio.im.component.commonui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.login.ui.LoginNewActivity;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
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
        AccountSteps.until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000); // the passcode times are kept per uid
        CommonExtKt.setPasswordVerifyDuration(86_400_000L);
        CommonExtKt.setPasswordVerifyTimestamp(System.currentTimeMillis() - 2 * 86_400_000L);
        // main as the only screen, as after a login by words: a screen left under it stays resumed here and would count down a prompt of its own
        MainActivity.Companion.startClearLastTask((BaseActivity) top);
        return (MainActivity) Session.settle(top);
    }

    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void passcodeRecheckAfterItsIntervalDoublesItOnSuccess() throws Exception {
        MainActivity main = mainAfterLogin(true);
        DialogVerifyPassword dialog = shown(main, DialogVerifyPassword.class);
        assertNotNull(dialog);
        EditText edit = dialog.getEdit();
        edit.setText("wrong-passcode");
        dialog.getConfirmContainer().performClick();
        assertTrue(dialog.getWarning().isShown());
        Session.settle(main); // past the click throttle
        edit.setText("passcode1");
        dialog.getConfirmContainer().performClick();
        Session.settle(main);
        assertNull(shown(main, DialogVerifyPassword.class));
        assertEquals(2 * 86_400_000L, CommonExtKt.getPasswordVerifyDuration());
    }

    @Test
    public void remoteLogoutFromAnotherDeviceShowsThePromptThatKeepsOrEndsTheSession() throws Exception {
        MainActivity main = mainAfterLogin(false);
        assertNull(shown(main, DialogVerifyPassword.class));
        NativeClass other = Session.secondDevice("passcode1", "passcode2");
        JSONArray devices = new JSONArray(new String(other.osnDeviceRemoteLoginPupolate(), "UTF-8"));
        assertEquals(2, devices.length());
        byte[] mine = Session.b(devices.getJSONObject(1).getString("device_id"));
        assertTrue(other.osnDeviceRemoteLogout(mine));

        Session.settle(main); // "ignore" and the right passcode keep the session
        FullScreenLogoutDialog prompt = shown(main, FullScreenLogoutDialog.class);
        assertNotNull(prompt);
        prompt.getView().findViewById(ResourceIds.tv_dialog_device_remote_logout_ignore).performClick();
        prompt.editPassword.setText("passcode1");
        prompt.getView().findViewById(ResourceIds.tv_dialog_device_remote_logout_confirm).performClick();
        Session.settle(main);
        assertNull(shown(main, FullScreenLogoutDialog.class));
        assertTrue(LoginRepository.INSTANCE.isLogin());
        assertEquals(1, other.osnDeviceRemoteOnlieCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the prompt's countdown: the session stays kept
        assertTrue(LoginRepository.INSTANCE.isLogin());
        assertEquals(main, Session.settle(main));

        assertTrue(other.osnDeviceRemoteLogout(mine));
        Session.settle(main);
        prompt = shown(main, FullScreenLogoutDialog.class);
        assertNotNull(prompt);
        prompt.getView().findViewById(ResourceIds.view_dialog_device_remote_logout_log_out).performClick();
        Activity top = Session.settle(main);
        assertTrue(top.toString(), top instanceof LoginNewActivity);
        assertTrue(!LoginRepository.INSTANCE.isLogin());
    }
}
