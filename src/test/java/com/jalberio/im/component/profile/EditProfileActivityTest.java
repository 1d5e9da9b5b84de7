package com.jalberio.im.component.profile;

import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Peers.NativeClassHolder;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.dialog.CommonPickerDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J30: the personal tab's card opens my profile editor; a new name, gender, region and avatar saved there are mine after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EditProfileActivityTest {

    @Test
    public void savedProfileShowsAfterARestart() throws Exception {
        People.signUp("Alice");
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        byte[] oldAvatar = NativeClassHolder.nativeApi().osnUserGetAvatar(0);
        EditProfileActivity edit = openEditor();

        edit.fullName.setText("Alicia Keys");
        EditProfileActivity opened = edit;
        People.tap(edit.gender);
        until(() -> opened.getSupportFragmentManager().findFragmentByTag("1") != null, 30_000); // the genders load in the background
        String gender = People.pick(edit, "1", 1);
        People.tap(edit.region);
        until(() -> opened.getSupportFragmentManager().findFragmentByTag("2") != null, 30_000); // the regions load in the background
        String region = People.pick(edit, "2", 1);
        People.tap(edit.avatarContainer);
        Activity picker = Session.settle(edit);
        Intent documents = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // the picker copies and crops the photo in the background, then closes; the edit screen takes it as the picker ends
        until(picker::isFinishing, 30_000);
        Session.settle(picker);
        People.tap(edit.save);
        assertTrue(edit.isFinishing());
        Session.settle(edit);
        // the avatar goes up in the background: the restart comes after it
        until(() -> !Arrays.equals(oldAvatar, NativeClassHolder.nativeApi().osnUserGetAvatar(0)), 30_000);

        MainActivity main = (MainActivity) ProgramStart.launch();
        main.bottomNavigationView.setSelectedItemId(ResourceIds.nav_pers_host);
        Session.settle(main);
        profileLoaded(main);
        assertTrue(ProgramStart.visibleTexts(main).toString(), People.shows(main, "Alicia Keys"));
        People.tap(main.getPersonalFragment().binding.profile.container);
        edit = (EditProfileActivity) Session.settle(main);
        assertEquals(gender, edit.gender.getText().toString());
        assertEquals(region, edit.region.getText().toString());
        People.tap(edit.region);
        Session.settle(edit);
        EditProfileActivity reopened = edit;
        until(() -> reopened.getSupportFragmentManager().findFragmentByTag("2") != null, 30_000); // the regions load in the background
        People.tap(((CommonPickerDialog) edit.getSupportFragmentManager().findFragmentByTag("2")).binding.confirmButton);
        assertEquals("the region picker opens on my region", region, edit.region.getText().toString());
        assertFalse(Arrays.equals(oldAvatar, NativeClassHolder.nativeApi().osnUserGetAvatar(0)));
    }

    @Test
    public void aWordOfANameNearTheLimitIsReplaced() throws Exception {
        People.signUp("Alice");
        EditProfileActivity edit = openEditor();
        String name = "Alexandra Konstantinopoulou-Papadimitriou from Thessaloniki"; // 59 of its 63 bytes
        edit.fullName.setText(name);
        // the keyboard puts a shorter word in place of the selected last one
        edit.fullName.getText().replace(name.lastIndexOf(' ') + 1, name.length(), "Athens");
        assertEquals("Alexandra Konstantinopoulou-Papadimitriou from Athens", edit.fullName.getText().toString());
    }

    @Test
    public void anEmptyNameIsNotSaved() throws Exception {
        People.signUp("Alice");
        EditProfileActivity edit = openEditor();
        edit.fullName.setText("");
        People.tap(edit.save);
        assertFalse("saving needs a name", edit.isFinishing());
    }

    /** Starts the app, opens the Me page and taps its card, which opens the profile editor. */
    private static EditProfileActivity openEditor() throws Exception {
        MainActivity main = (MainActivity) ProgramStart.launch();
        main.bottomNavigationView.setSelectedItemId(ResourceIds.nav_pers_host);
        Session.settle(main);
        profileLoaded(main);
        People.tap(main.getPersonalFragment().binding.profile.container);
        return (EditProfileActivity) Session.settle(main);
    }

    /** Waits until the Me page holds the account's profile, which it hands to the edit screen. */
    private static void profileLoaded(MainActivity main) throws InterruptedException {
        until(() -> main.getPersonalFragment().getProfileViewModel().getProfile().getValue() != null, 30_000);
    }

    private static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
