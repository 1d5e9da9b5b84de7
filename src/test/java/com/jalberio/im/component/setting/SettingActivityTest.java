/*
 * One Robolectric test starts the settings hub directly by intent after making Dee's account. It
 * taps theme, starts the intent the hub launched and picks dark, then checks the stored theme and
 * which tick mark is visible. It then flips two social privacy switches, finishes that screen,
 * opens it fresh and expects both switches to read back inverted.
 */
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
import com.jalberio.im.component.commonui.ToggleButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J54: the settings hub opens the theme screen, where choosing dark is kept and ticked; social privacy switches are kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void hubOpensThemeAndDarkIsKept() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Dee", "secret8", true);
        Activity hub = ProgramStart.start(new Intent(boarding, SettingActivity.class));
        tap(hub.findViewById(ResourceIds.theme));
        // nextStarted waits up to 3 seconds for the hub's intent, which is then started
        // explicitly.
        Activity theme = ProgramStart.start(nextStarted(3_000));
        tap(theme.findViewById(ResourceIds.darkContainer));

        // Read from the repository, so it checks what was saved, not only the screen.
        assertEquals("dark", LoginRepository.INSTANCE.getTheme());
        assertTrue(theme.findViewById(ResourceIds.darkChecked).isShown());
        assertFalse(theme.findViewById(ResourceIds.systemChecked).isShown());

        // social privacy: the switches read back as set when the screen opens again
        Activity social = ProgramStart.start(new Intent(boarding, SocialPreferenceActivity.class));
        ToggleButton id = social.findViewById(ResourceIds.id_public);
        ToggleButton group = social.findViewById(ResourceIds.group_public);
        // The starting states are recorded, so the assertions hold whatever the account's defaults
        // are.
        boolean idWas = id.isChecked(), groupWas = group.isChecked();
        tap(id);
        tap(group);
        // Finishing and starting a new instance makes the second read come from stored settings
        // rather than views kept in memory.
        social.finish();
        social = ProgramStart.start(new Intent(boarding, SocialPreferenceActivity.class));
        assertEquals(!idWas, ((ToggleButton) social.findViewById(ResourceIds.id_public)).isChecked());
        assertEquals(!groupWas, ((ToggleButton) social.findViewById(ResourceIds.group_public)).isChecked());
    }
}
