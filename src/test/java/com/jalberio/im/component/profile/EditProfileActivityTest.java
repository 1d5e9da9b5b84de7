package com.jalberio.im.component.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J30: the personal tab's card opens my profile editor; a new name saved there shows on the personal tab after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EditProfileActivityTest {

    @Test
    public void savedNameShowsOnThePersonalTab() throws Exception {
        People.signUp("Alice");
        MainActivity main = (MainActivity) ProgramStart.launch();
        main.bottomNavigationView.setSelectedItemId(ResourceIds.nav_pers_host);
        Session.settle(main);
        People.tap(main.getPersonalFragment().binding.profile.container);
        EditProfileActivity edit = (EditProfileActivity) Session.settle(main);

        edit.fullName.setText("Alicia Keys");
        People.tap(edit.save);
        assertTrue(edit.isFinishing());
        main = (MainActivity) ProgramStart.launch();
        main.bottomNavigationView.setSelectedItemId(ResourceIds.nav_pers_host);
        Session.settle(main);
        assertTrue(ProgramStart.visibleTexts(main).toString(), People.shows(main, "Alicia Keys"));
    }
}
