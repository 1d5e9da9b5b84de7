package com.jalberio.im.component.login.ui;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J3: with accounts on the device and none logged in, the start opens the account list; the passcode logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginNewActivityTest {

    @Test
    public void picksAnAccountAndLogsInWithItsPasscode() throws Exception {
        ProgramStart.launch();
        makeAccount("Bob", "secret2", false);
        makeAccount("Carol", "secret3", false);

        Activity list = ProgramStart.launch();
        assertEquals(LoginNewActivity.class, list.getClass());
        assertEquals(0, ((LoginNewActivity) list).getSelectedIndex());
        type(list.getWindow().getDecorView(), ResourceIds.ed_login_pass_code, "secret2");
        tap(list.findViewById(ResourceIds.view_login_page_login));

        assertEquals(MainActivity.class.getName(), nextStarted(list, 5_000).getComponent().getClassName());
        assertTrue(LoginRepository.INSTANCE.isLogin());
        assertEquals("Bob", LoginRepository.INSTANCE.getUserName(LoginRepository.INSTANCE.getActiveUserIndex()));
    }
}
