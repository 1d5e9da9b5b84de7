/*
 * One Robolectric test opens the register screen from the boarding screen left by launch, types a
 * name and the same passcode twice, ticks the privacy check and taps register. It then checks that
 * the next started intent targets Main and that LoginRepository holds the name, the passcode and a
 * logged-in state.
 */
package com.jalberio.im.component.register;

import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.register.ui.RegisterActivity;
import com.jalberio.im.core.BaseActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J6: the register form (name, passcode twice, terms) creates the account, names it and opens main. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registersANamedAccount() throws Exception {
        Activity boarding = ProgramStart.launch();
        RegisterActivity.Companion.startActivity((BaseActivity) boarding, null, false);
        // Waits up to 5 seconds for the started register screen and returns it.
        Activity register = ProgramStart.follow(boarding, 5_000);
        View root = register.getWindow().getDecorView();
        type(root, ResourceIds.et_name_register_enter, "Fay");
        type(root, ResourceIds.ed_register_sp_pass_code, "secret9");
        type(root, ResourceIds.ed_register_confirm_pass_code, "secret9");
        // Without the tick, tapping the register container is not expected to create the account.
        tap(register.findViewById(ResourceIds.iv_privacy_check));
        tap(register.findViewById(ResourceIds.registerContainer));

        // Compares the class name in the next started intent, so Main itself need not be created.
        assertEquals(MainActivity.class.getName(), nextStarted(register, 5_000).getComponent().getClassName());
        // The name is read at the active user index, so the new account must already be the active
        // one.
        assertEquals("Fay", LoginRepository.INSTANCE.getUserName(LoginRepository.INSTANCE.getActiveUserIndex()));
        assertTrue(LoginRepository.INSTANCE.verifyPasscode("secret9"));
        assertTrue(LoginRepository.INSTANCE.isLogin());
    }
}
