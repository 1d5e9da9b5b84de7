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
import android.content.ClipboardManager;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.Swipes;
import com.jalberio.im.component.login.view.MneBackupSuggestionDialog;
import com.jalberio.im.component.login.web3.view.CusMneListView;
import com.jalberio.im.component.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.LoginRepository;

/**
 * J2: create an account from the boarding screen (terms, passcode, name, mnemonic, push mode), welcome, then main, at the
 * default 320x470 dp, tapping only controls that show whole in the window (swiped up to where a step scrolls).
 */
@RunWith(RobolectricTestRunner.class)
public class BoardingAccountActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createsAnAccountStepByStep() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // as on a fresh install (the key-value store outlives a test in this JVM)
        LoginRepository.INSTANCE.setPushModeSettingPresented(false);
        Activity boarding = ProgramStart.launch();
        tap(boarding.findViewById(ResourceIds.create));
        BoardingAccountActivity account = (BoardingAccountActivity) ProgramStart.follow(boarding, 5_000);

        View id = account.getIdFragment().requireView();
        tapShown(id.findViewById(ResourceIds.iv_privacy_check));
        tapShown(id.findViewById(ResourceIds.next));
        View passcode = account.getPasscodeFragment().requireView();
        type(passcode, ResourceIds.setPasswordEdit, "secret1");
        type(passcode, ResourceIds.confPasswordEdit, "secret1");
        tapShown(passcode.findViewById(ResourceIds.next));
        View name = account.getNameFragment().requireView();
        type(name, ResourceIds.name_edit, "Alice");
        tapShown(name.findViewById(ResourceIds.next));
        until(() -> account.getMneFragment().isReady(), 5_000);
        View words = account.getMneFragment().requireView();
        // "How to back up" opens the words again with Copy below them
        tapShown(words.findViewById(ResourceIds.backup));
        DialogFragment backup = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag(MneBackupSuggestionDialog.class.getSimpleName());
        tapShown(backup.requireView().findViewById(ResourceIds.copy));
        String copied = ((ClipboardManager) app.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(((CusMneListView) words.findViewById(ResourceIds.mne_container)).getMne(), copied);
        backup.requireDialog().cancel();
        tapShown(words.findViewById(ResourceIds.next));
        tapShown(account.getPushModeFragment().requireView().findViewById(ResourceIds.next));

        Activity welcome = ProgramStart.follow(account, 5_000);
        assertEquals(BoardingWelcomeActivity.class, welcome.getClass());
        tapShown(welcome.findViewById(ResourceIds.start));
        assertEquals(MainActivity.class.getName(), nextStarted(welcome, 5_000).getComponent().getClassName());
        assertEquals("Alice", LoginRepository.INSTANCE.getUserName(LoginRepository.INSTANCE.getActiveUserIndex()));
        assertTrue(LoginRepository.INSTANCE.verifyPasscode("secret1"));
        assertTrue(LoginRepository.INSTANCE.isLogin());
    }

    /** Taps a control once it shows whole in its window, swiping the window up as a user would. */
    private static void tapShown(View control) {
        assertTrue(control.getResources().getResourceEntryName(control.getId()) + " shows whole in the window", Swipes.swipedIntoView(control));
        tap(control);
    }
}
