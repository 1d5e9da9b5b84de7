/*
 * Signs Alice up on the app's own device and creates a separate device for Dave, whose UID is
 * typed into the add-contact screen. The profile that opens must hide its call button for this
 * stranger. Its main button opens a ConnectDialog, and the note typed there is sent. Dave's device
 * then looks up the greeting by Alice's UID and must find the note in that greeting's history.
 */
package com.jalberio.im.component.profile;

import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import Peers.NativeClassHolder;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.dialog.ConnectDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.sdk.deso.NativeClass;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J28: add a contact by UID: its profile opens without a call button, and the connect dialog sends a request with my note to that account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddContactNewActivityTest {

    @Test
    public void requestWithNoteReachesTheAccountOfTheUid() throws Exception {
        People.signUp("Alice");
        NativeClass dave = People.device("Dave");
        // Dave's UID as his own device reports it; 373 makes the same call with 0 on the app's
        // device to get Alice's UID.
        String daveUid = new String(dave.osnContactOpenAddress(0));

        Activity top = ProgramStart.start(new Intent(ApplicationProvider.getApplicationContext(), AddContactNewActivity.class));
        ((AddContactNewActivity) top).getBinding().edit.setText(daveUid);
        People.tap(((AddContactNewActivity) top).getBinding().next);
        // Waits until a ProfileActivity is on top and returns it.
        top = People.until(top, ProfileActivity.class);
        assertEquals(ProfileActivity.class, top.getClass());
        ProfileActivity profile = (ProfileActivity) top;
        // The card gets its text only once the profile has loaded, and the main button's action is
        // set by then, which the tap at 362 relies on.
        until(() -> profile.card.getText().length() > 0, 30_000); // the profile, and its button's action, load in the background
        // Settling first lets the loaded state reach the call button before its visibility is
        // checked.
        assertNotEquals("a stranger is offered no call", View.VISIBLE, ((ProfileActivity) com.jalberio.im.component.main.Session.settle(top)).call.getVisibility());

        People.tap(((ProfileActivity) top).button);
        // Lets the connect dialog come up, waiting up to a second.
        ProgramStart.follow(top, 1000);
        // Scans the screen's fragments and keeps the last ConnectDialog found; if none is shown it
        // stays null and 368 throws.
        ConnectDialog dialog = null;
        for (Fragment f : ((ProfileActivity) top).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConnectDialog) dialog = (ConnectDialog) f;
        }
        View view = dialog.getDialog().getWindow().getDecorView();
        ((TextView) view.findViewById(ResourceIds.et_dialog_sending_greeting_content)).setText("Dave, it is Alice");
        People.tap(view.findViewById(ResourceIds.tv_dialog_sending_greeting_confirm));
        // Lets the dialog's send start and the screen settle, waiting up to 2 seconds.
        ProgramStart.follow(top, 2000);

        String myUid = new String(NativeClassHolder.nativeApi().osnContactOpenAddress(0));
        // Dave looks up the greeting record for Alice's UID; its greeting field is the key for his
        // greeting history.
        String greeting = new JSONObject(new String(dave.osnGreetingByUID(myUid.getBytes()))).getString("greeting");
        // The request is sent in the background, so Dave's history is polled for up to 30 seconds.
        until(() -> new String(dave.osnChatGetGreetingHistory(greeting.getBytes())).contains("Dave, it is Alice"), 30_000); // sent in the background
    }
}
