/*
 * Checks how the program reacts to update reports. Each test makes an account, sets the upgrade
 * status, version and, in one case, release notes as system properties, then opens About or
 * Version. It then polls for the dialog tagged VersionUpdateDialog or for the enabled update
 * button, and checks what they show. After each test, tearDown removes those properties.
 */
package com.jalberio.im.component.main;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.CommonButton;
import com.jalberio.im.component.setting.AboutActivity;
import com.jalberio.im.component.setting.VersionActivity;
import com.jalberio.im.component.web.WebViewActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J62: when the core reports an enforced update, the version check opens the critical update dialog naming the version;
 *  a major update's dialog keeps Update now on screen, however long its notes, and the Version screen's enabled button offers it. */
@RunWith(RobolectricTestRunner.class)
public class VersionHelperTest {

    /**
     * System properties belong to the whole JVM, so the three upgrade values are cleared after
     * every test; otherwise a later test would start with an update already reported.
     */
    @After
    public void tearDown() {
        System.clearProperty("deso.upgrade.status");
        System.clearProperty("deso.upgrade.version");
        System.clearProperty("deso.upgrade.info");
    }

    @Test
    public void enforcedUpdateOpensTheCriticalDialog() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Gil", "secret8", true);
        // The status and version are set after the account exists and before About starts, so the
        // version check that About runs sees them.
        System.setProperty("deso.upgrade.status", "3");
        System.setProperty("deso.upgrade.version", "9.9.9");
        FragmentActivity about = (FragmentActivity) ProgramStart.start(new Intent(boarding, AboutActivity.class));

        // The lambda passed to until can only capture effectively final locals, so a one-element
        // array carries the found dialog out of the poll.
        DialogFragment[] dialog = new DialogFragment[1];
        // The fragment can be found before its Dialog has been created, so the poll also waits for
        // getDialog to be non-null, for up to 5000 ms.
        until(() -> (dialog[0] = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("VersionUpdateDialog")) != null
                && dialog[0].getDialog() != null, 5_000);
        TextView number = dialog[0].getDialog().findViewById(ResourceIds.tv_version_update_number);
        assertTrue(number.isShown());
        assertTrue(number.getText().toString().contains("9.9.9"));
    }

    @Test
    public void majorUpdateWithLongNotesKeepsUpdateNowOnScreen() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Gil", "secret8", true);
        StringBuilder notes = new StringBuilder();
        // Thirty lines such as "Fixed problem 7 of the last version." make notes tall enough to
        // push a button placed after them below the window.
        for (int i = 1; i <= 30; i++) notes.append("Fixed problem ").append(i).append(" of the last version.\n");
        System.setProperty("deso.upgrade.status", "2");
        System.setProperty("deso.upgrade.version", "9.9.8");
        System.setProperty("deso.upgrade.info", notes.toString());
        FragmentActivity about = (FragmentActivity) ProgramStart.start(new Intent(boarding, AboutActivity.class));

        DialogFragment[] dialog = new DialogFragment[1];
        // Besides the dialog, this poll waits until the Update now button reports itself shown, so
        // the layout has run before it is measured.
        until(() -> (dialog[0] = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("VersionUpdateDialog")) != null
                && dialog[0].getDialog() != null && dialog[0].getDialog().findViewById(ResourceIds.tv_policy_confirm_button).isShown(), 5_000);
        View window = dialog[0].getDialog().getWindow().getDecorView();
        View update = window.findViewById(ResourceIds.tv_policy_confirm_button);
        // at[1] is the button's top in window coordinates; its bottom is that plus its height.
        int[] at = new int[2];
        update.getLocationInWindow(at);
        Rect shown = new Rect();
        // The button must be fully visible and end inside the window. For example, a top of 1800
        // and a height of 120 give a bottom of 1920, which fails in a 1900-pixel window; the
        // message would read "y 1800-1920 of 1900".
        assertTrue("y " + at[1] + "-" + (at[1] + update.getHeight()) + " of " + window.getHeight(),
                update.getGlobalVisibleRect(shown) && shown.height() == update.getHeight() && at[1] + update.getHeight() <= window.getHeight());
        tap(update);
        // Tapping Update now must start the web view screen; nextStarted waits up to 3000 ms for
        // the next started intent.
        assertEquals(WebViewActivity.class.getName(), nextStarted(about, 3_000).getComponent().getClassName());
    }

    @Test
    public void majorUpdateButtonOnVersionScreenDoesNotReadUpToDate() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Gil", "secret8", true);
        System.setProperty("deso.upgrade.status", "2");
        System.setProperty("deso.upgrade.version", "9.9.8");
        Activity version = ProgramStart.start(new Intent(boarding, VersionActivity.class));
        CommonButton update = version.findViewById(ResourceIds.tv_activity_version_update);
        // The button only becomes enabled once the version check has finished, so the test polls
        // for up to 5000 ms before reading its label.
        until(update::isEnabled, 5_000);
        // The label must equal the update-now text of the new-version popup, not any other label
        // the button can show.
        assertEquals(version.getString(StringResourceIds.NEW_VERSION_FOUND_POPUP_UPDATE_NOW_BUTTON), update.getTextView().getText().toString());
    }
}
