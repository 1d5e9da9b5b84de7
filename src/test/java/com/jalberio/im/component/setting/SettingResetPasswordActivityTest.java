/*
 * Two Robolectric tests on privacy settings for an account Eve with passcode secret8. The first
 * changes the passcode on the reset screen opened from privacy, checks that only the new passcode
 * verifies, and then uses the mnemonic backup screen, where the old passcode shows an error tip
 * and the new one reveals the words. The second adds a second device on the account through
 * Session.secondDevice, opens My devices from privacy, taps one of the two rows and requests a
 * remote logout. Screens are reached by starting the intent the previous screen launched, which
 * nextStarted returns.
 */
package com.jalberio.im.component.setting;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.web3.view.CusMneListView;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J55: privacy's change passcode takes the old passcode and the new one twice; only the new one opens the account after and shows the mnemonic. My devices lists another device of the account and logs it out remotely. */
@RunWith(RobolectricTestRunner.class)
public class SettingResetPasswordActivityTest {

    @Test
    public void changesThePasscode() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Eve", "secret8", true);
        Activity privacy = ProgramStart.start(new Intent(boarding, PrivacyActivity.class));
        tap(privacy.findViewById(ResourceIds.view_activity_privacy_change_password));
        Activity change = ProgramStart.start(nextStarted(3_000));
        View root = change.getWindow().getDecorView();
        type(root, ResourceIds.ed_settings_reset_password_old_pass_code, "secret8");
        type(root, ResourceIds.ed_settings_reset_password_sp_pass_code, "fresh42x");
        type(root, ResourceIds.ed_settings_reset_password_confirm_pass_code, "fresh42x");
        // The new passcode is typed twice to match; the old one must be correct for the change to
        // go through.
        tap(change.findViewById(ResourceIds.view_settings_reset_password_reset));

        until(change::isFinishing, 5_000);
        // The new passcode may be stored just after the screen finishes, so it is polled for up to
        // a second; only then is the old one checked as rejected.
        until(() -> LoginRepository.INSTANCE.verifyPasscode("fresh42x"), 1_000);
        assertFalse(LoginRepository.INSTANCE.verifyPasscode("secret8"));

        // mnemonic backup: a wrong passcode shows the tip, the right one then shows the words
        Activity backup = ProgramStart.start(new Intent(boarding, MnemonicBackupActivity.class));
        View backupRoot = backup.getWindow().getDecorView();
        // The old passcode is now wrong, so revealing must show the error tip instead of the
        // words.
        type(backupRoot, ResourceIds.et_mnemonic_password_enter, "secret8");
        tap(backup.findViewById(ResourceIds.mne_reveal));
        until(() -> backup.findViewById(ResourceIds.tv_password_enter_error_tips).isShown(), 5_000);
        type(backupRoot, ResourceIds.et_mnemonic_password_enter, "fresh42x");
        tap(backup.findViewById(ResourceIds.mne_reveal));
        CusMneListView words = backup.findViewById(ResourceIds.mne_list);
        // The mnemonic is split on spaces and must hold at least 12 words.
        until(() -> words.isShown() && words.getMne().split(" ").length >= 12, 5_000);
    }

    @Test
    public void myDevicesLogsOutTheOtherDevice() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Eve", "secret8", true);
        // Given Eve's passcode and another one; the device list below expects two rows after this.
        Session.secondDevice("secret8", "secret9");

        Activity privacy = ProgramStart.start(new Intent(boarding, PrivacyActivity.class));
        tap(privacy.findViewById(ResourceIds.view_activity_privacy_multi_devices));
        FragmentActivity devices = (FragmentActivity) ProgramStart.start(nextStarted(3_000));
        // The root view of the first fragment is taken to be the device list.
        RecyclerView list = (RecyclerView) devices.getSupportFragmentManager().getFragments().get(0).getView();
        until(() -> list.getChildCount() == 2, 5_000);
        // The test relies on the row at index 1 being the other device.
        tap(list.getChildAt(1));
        // click returns false until the text is found, so it is polled for up to 3 seconds; the
        // confirmation text must then show within 5.
        until(() -> People.click(devices, "Remote logout"), 3_000);
        until(() -> People.shows(devices, "Logout requested"), 5_000);
    }
}
