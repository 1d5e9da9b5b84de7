package com.jalberio.im.component.main;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.setting.AboutActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J62: when the core reports an enforced update, the version check opens the critical update dialog naming the version. */
@RunWith(RobolectricTestRunner.class)
public class VersionHelperTest {

    @After
    public void tearDown() {
        System.clearProperty("deso.upgrade.status");
        System.clearProperty("deso.upgrade.version");
    }

    @Test
    public void enforcedUpdateOpensTheCriticalDialog() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Gil", "secret8", true);
        System.setProperty("deso.upgrade.status", "3");
        System.setProperty("deso.upgrade.version", "9.9.9");
        FragmentActivity about = (FragmentActivity) ProgramStart.start(new Intent(boarding, AboutActivity.class));

        DialogFragment[] dialog = new DialogFragment[1];
        until(() -> (dialog[0] = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("VersionUpdateDialog")) != null
                && dialog[0].getDialog() != null, 5_000);
        TextView number = dialog[0].getDialog().findViewById(ResourceIds.tv_version_update_number);
        assertTrue(number.isShown());
        assertTrue(number.getText().toString().contains("9.9.9"));
    }
}
