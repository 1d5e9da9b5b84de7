package com.jalberio.im.component.login.web3;

import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J2: create an account from the boarding screen (terms, passcode, name, mnemonic, push mode), welcome, then main. */
@RunWith(RobolectricTestRunner.class)
public class BoardingAccountActivityTest {

    @Test
    public void createsAnAccountStepByStep() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // as on a fresh install (the key-value store outlives a test in this JVM)
        LoginRepository.INSTANCE.setPushModeSettingPresented(false);
        Activity boarding = ProgramStart.launch();
        tap(boarding.findViewById(ResourceIds.create));
        BoardingAccountActivity account = (BoardingAccountActivity) ProgramStart.follow(boarding, 5_000);

        View id = account.getIdFragment().requireView();
        tap(id.findViewById(ResourceIds.iv_privacy_check));
        tap(id.findViewById(ResourceIds.next));
        View passcode = account.getPasscodeFragment().requireView();
        type(passcode, ResourceIds.setPasswordEdit, "secret1");
        type(passcode, ResourceIds.confPasswordEdit, "secret1");
        tap(passcode.findViewById(ResourceIds.next));
        View name = account.getNameFragment().requireView();
        type(name, ResourceIds.name_edit, "Alice");
        tap(name.findViewById(ResourceIds.next));
        until(() -> account.getMneFragment().isReady(), 5_000);
        tap(account.getMneFragment().requireView().findViewById(ResourceIds.next));
        tap(account.getPushModeFragment().requireView().findViewById(ResourceIds.next));

        Activity welcome = ProgramStart.follow(account, 5_000);
        assertEquals(BoardingWelcomeActivity.class, welcome.getClass());
        tap(welcome.findViewById(ResourceIds.start));
        assertEquals(MainActivity.class.getName(), nextStarted(welcome, 5_000).getComponent().getClassName());
        assertEquals("Alice", LoginRepository.INSTANCE.getUserName(LoginRepository.INSTANCE.getActiveUserIndex()));
        assertTrue(LoginRepository.INSTANCE.verifyPasscode("secret1"));
        assertTrue(LoginRepository.INSTANCE.isLogin());
    }
}
