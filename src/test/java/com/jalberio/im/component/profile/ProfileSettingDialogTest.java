/*
 * Robolectric tests that drive a befriended contact's profile screen through its settings dialog.
 * Each test signs up Alice, befriends a device named Bob, launches the app and opens Bob's profile
 * with startWithPeer. Each step is followed by Session.settle, and the activity it returns is cast
 * as the screen now on top. The first test renames Bob and then deletes him, checking
 * ConnectionRepository after each background step. The second recreates the profile while the
 * dialog is shown and checks that the profile stays open and the dialog is gone.
 */
package com.jalberio.im.component.profile;

import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.chat.data.Contact;
import com.jalberio.im.component.commonui.dialog.ProfileSettingDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.connections.model.ConnectionRepository;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J29: from a contact's profile settings, give the contact an alias, then delete the contact. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProfileSettingDialogTest {

    /**
     * Taps the profile's setting view, settles, then looks the dialog up by the simple name of its
     * class as fragment tag. It returns the decor view of the dialog's own window, because the
     * dialog's rows are not in the activity's view tree.
     */
    private static View settings(ProfileActivity profile) throws Exception {
        People.tap(profile.setting);
        Session.settle(profile);
        // If no dialog was added under that tag, the lookup returns null and the next line throws
        // NullPointerException, failing the test there.
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(ProfileSettingDialog.class.getSimpleName());
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void aliasThenDeleteTheContact() throws Exception {
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));
        Activity top = ProgramStart.launch();
        // The peer id returned by befriend picks whose profile opens.
        ProfileActivity.Companion.startWithPeer(top, 1, bob, true);
        ProfileActivity profile = (ProfileActivity) Session.settle(top);

        People.tap(settings(profile).findViewById(ResourceIds.tv_profile_setting_set_display_name));
        SetDisplayNameActivity rename = (SetDisplayNameActivity) Session.settle(profile);
        rename.contactDisplayEdit.setText("Bobby");
        People.tap(rename.save);
        until(rename::isFinishing, 30_000); // the name is saved in the background, then the screen closes
        // Settling after the rename screen finishes brings the profile back on top, so settings()
        // can open the dialog again.
        Session.settle(rename);
        // Reads the alias from the repository rather than the screen, so it checks what was
        // stored.
        assertEquals("Bobby", ConnectionRepository.INSTANCE.fetchContactInfo(bob).getDisplayName());

        People.tap(settings(profile).findViewById(ResourceIds.tv_profile_setting_delete_contact));
        until(profile::isFinishing, 30_000); // the contact is removed in the background, then the app restarts on its main screen
        Session.settle(profile);
        // Passes when no listed contact has Bob's peer id, including when the list is empty.
        for (Contact c : ConnectionRepository.INSTANCE.getContacts(0, false)) assertFalse(c.getPeerId() == bob);
    }

    @Test
    public void rotatingWithTheSettingsShownKeepsTheProfileOpen() throws Exception {
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));
        Activity top = ProgramStart.launch();
        ProfileActivity.Companion.startWithPeer(top, 1, bob, true);
        ProfileActivity profile = (ProfileActivity) Session.settle(top);
        settings(profile);

        profile.recreate(); // the settings dialog is brought back from saved state, without its peer
        ProfileActivity again = (ProfileActivity) Session.settle(profile);
        // Recreate yields a new instance; the profile must not have finished itself while
        // restoring the dialog.
        assertTrue(again != profile && !again.isFinishing());
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag(ProfileSettingDialog.class.getSimpleName()));
    }
}
