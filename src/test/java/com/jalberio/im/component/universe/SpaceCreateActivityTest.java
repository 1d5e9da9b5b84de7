/*
 * One Robolectric test walks the create-space flow from the main screen. It types a name and an
 * announcement, taps through the name page and the rule page, and waits for the contact picker
 * used for invites. It then reads the space's name back from the native core as UTF-8 bytes.
 */
package com.jalberio.im.component.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J36: a chat space is created from its name and announcement; the core holds it and the invite picker opens. */
@RunWith(RobolectricTestRunner.class)
public class SpaceCreateActivityTest {

    @Test
    public void createsSpaceThenOpensInvitePicker() throws Exception {
        Session s = new Session();
        SpaceCreateActivity.Companion.start(s.main);
        // Spaces.opened yields the started SpaceCreateActivity intent within 2_000, and
        // ProgramStart.start runs it.
        SpaceCreateActivity create = (SpaceCreateActivity) ProgramStart.start(Spaces.opened(SpaceCreateActivity.class, 2_000));
        AccountSteps.type(create.getWindow().getDecorView(), ResourceIds.et_universe_create_name_enter, "Hikers");
        AccountSteps.type(create.getWindow().getDecorView(), ResourceIds.ed_universe_create_announce_enter, "Be kind");
        AccountSteps.tap(create.findViewById(ResourceIds.view_universe_create_next));
        // Two taps are needed: the first moves past the name and announcement page, and the second
        // moves past the rules page.
        AccountSteps.tap(create.findViewById(ResourceIds.view_universe_create_rule_next));

        // The return value is unused. Only the wait matters, to confirm that the invite picker
        // opened after creation.
        Spaces.opened(ChooseContactUserActivity.class, 5_000);
        assertTrue(create.getCommunityId() >= 0);
        // The core returns the name as raw bytes, which are decoded as UTF-8 before being
        // compared.
        byte[] name = NativeClassHolder.INSTANCE.getInstance().osnCommunityGetData(create.getCommunityId(), CommunityDataType.NAME);
        assertEquals("Hikers", new String(name, StandardCharsets.UTF_8));
    }
}
