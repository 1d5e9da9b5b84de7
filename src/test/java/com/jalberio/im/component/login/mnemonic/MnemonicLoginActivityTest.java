/*
 * Restores an account that has left the device. The test makes an account, reads its mnemonic with
 * the passcode, then logs out and removes the account. The mnemonic login screen then brings it
 * back through paste, import and a new passcode. Each step waits for the next control's selected
 * state as its ready signal before tapping.
 */
package com.jalberio.im.component.login.mnemonic;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.login.ResetPasswordNewActivity;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.setting.model.SettingRepository;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J4: an account that left this device comes back from its pasted mnemonic and gets a new passcode. */
@RunWith(RobolectricTestRunner.class)
public class MnemonicLoginActivityTest {

    @Test
    public void restoresAnAccountFromItsMnemonic() throws Exception {
        // Launches first so the boarding screen exists as the context that the restore screen
        // starts from.
        Activity boarding = ProgramStart.launch();
        makeAccount("Dave", "secret4", true);
        // The mnemonic can only be fetched with the passcode while the account is still present,
        // so this runs before the logout and removal.
        String mnemonic = SettingRepository.INSTANCE.fetchMnemonic("secret4");
        LoginRepository.INSTANCE.logout();
        // Index 0 is the only account made here, so the device ends up with none.
        assertTrue(LoginRepository.INSTANCE.removeUser(0));

        MnemonicLoginActivity.Companion.start(boarding, false);
        Activity restore = ProgramStart.follow(boarding, 5_000);
        ((ClipboardManager) restore.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("mnemonic", mnemonic));
        tap(restore.findViewById(ResourceIds.paste));
        // Import becomes selected once the pasted words are accepted.
        until(() -> restore.findViewById(ResourceIds.mne_import).isSelected(), 3_000);
        tap(restore.findViewById(ResourceIds.mne_import));
        // The enter control turning selected marks the import as done; the reset-passcode control
        // is tapped after that.
        until(() -> restore.findViewById(ResourceIds.tv_mnemonic_login_enter).isSelected(), 10_000);
        tap(restore.findViewById(ResourceIds.tv_mnemonic_login_reset_password));

        Activity passcode = ProgramStart.follow(restore, 5_000);
        assertEquals(ResetPasswordNewActivity.class, passcode.getClass());
        View root = passcode.getWindow().getDecorView();
        type(root, ResourceIds.ed_register_sp_pass_code, "secret5");
        type(root, ResourceIds.ed_register_confirm_pass_code, "secret5");
        tap(passcode.findViewById(ResourceIds.view_register_page_register));
        // Only checks that Main is requested next, without starting it.
        assertEquals(MainActivity.class.getName(), nextStarted(passcode, 5_000).getComponent().getClassName());
        assertEquals("Dave", LoginRepository.INSTANCE.getUserName(LoginRepository.INSTANCE.getActiveUserIndex()));
        // The restored account keeps its name and now accepts the new passcode.
        assertTrue(LoginRepository.INSTANCE.verifyPasscode("secret5"));
    }
}
