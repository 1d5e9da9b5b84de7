package com.jalberio.im.component.setting;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J54: the settings hub opens the theme screen, where choosing dark is kept and ticked. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void hubOpensThemeAndDarkIsKept() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Dee", "secret8", true);
        Activity hub = ProgramStart.start(new Intent(boarding, SettingActivity.class));
        tap(hub.findViewById(ResourceIds.theme));
        Activity theme = ProgramStart.start(nextStarted(3_000));
        tap(theme.findViewById(ResourceIds.darkContainer));

        assertEquals("dark", LoginRepository.INSTANCE.getTheme());
        assertTrue(theme.findViewById(ResourceIds.darkChecked).isShown());
        assertFalse(theme.findViewById(ResourceIds.systemChecked).isShown());
    }
}
