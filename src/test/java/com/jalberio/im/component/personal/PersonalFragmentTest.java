/*
 * Takes one account through logging out and then deleting itself. The account is made from the
 * boarding screen and main is started from there; the logout bar on the personal tab must open the
 * login screen and leave nobody logged in. The test then logs back in through the repository and
 * opens the privacy screen. Deleting the account there passes through a text confirmation and a
 * passcode dialog, after which boarding must open and no account may remain on the device.
 */
package com.jalberio.im.component.personal;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.login.ui.LoginNewActivity;
import com.jalberio.im.component.login.web3.BoardingActivity;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.setting.PrivacyActivity;
import com.jalberio.im.core.BaseActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/**
 * J7: log out from the personal tab (then the account list opens); logged in again, delete the only account with its
 * passcode (PasswordEnterDialog, osnUserNuke): the device is empty and boarding opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    /**
     * Finds the shown dialog fragment by its tag and returns its window's decor view, so that
     * views inside the dialog can be looked up; a tag with no fragment ends in a
     * NullPointerException.
     */
    private static View dialogView(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void logsOutThenDeletesTheAccount() throws Exception {
        Activity boarding = ProgramStart.launch();
        // The passcode secret8 is used again for the login at 303 and in the passcode dialog at
        // 308.
        makeAccount("Gus", "secret8", true);
        MainActivity.Companion.start((BaseActivity) boarding, null);
        // follow picks up the activity that main's start launched, waiting up to 5 seconds.
        MainActivity main = (MainActivity) ProgramStart.follow(boarding, 5_000);
        tap(main.getPersonalFragment().requireView().findViewById(ResourceIds.cont_pers_logout));
        assertEquals(LoginNewActivity.class.getName(), nextStarted(main, 5_000).getComponent().getClassName());
        assertFalse(LoginRepository.INSTANCE.checkUserLoggedIn());

        // Logs the same account back in, so that the privacy screen acts on it.
        assertTrue(LoginRepository.INSTANCE.loginUser(0, "secret8"));
        Activity privacy = ProgramStart.start(new Intent(main, PrivacyActivity.class));
        tap(privacy.findViewById(ResourceIds.view_activity_privacy_delete_account_bar));
        // Confirming the first dialog opens the passcode dialog, which is tagged "1".
        tap(dialogView(privacy, "TextConfirmedDialog").findViewById(ResourceIds.tv_dialog_delete_confirm));
        View password = dialogView(privacy, "1");
        // Deletion goes through only when this matches the passcode the account was made with.
        type(password, ResourceIds.et_dialog_password_enter, "secret8");
        tap(password.findViewById(ResourceIds.tv_dialog_password_enter_confirm));

        assertEquals(BoardingActivity.class.getName(), nextStarted(privacy, 5_000).getComponent().getClassName());
        // A count of 0 shows that no account remains on the device.
        assertEquals(0, LoginRepository.INSTANCE.cleanupAndGetUserCount());
        assertFalse(LoginRepository.INSTANCE.isLogin());
    }
}
