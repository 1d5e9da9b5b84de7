/*
 * Drives the feed-space creation screen under Robolectric, starting from a fresh session's main
 * screen and typing a name before moving on to the rule page. One test continues to the invite
 * picker and then reads the new space's name and post lifetime back through the native layer. The
 * other test opens the lifetime picker on a small screen and checks its two buttons. Both tests
 * repeat the same opening steps, so a change to that flow affects both.
 */
package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.Swipes;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.main.Session;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J40: a feed space is created with its name and the default post lifetime; then the invite picker opens. */
@RunWith(RobolectricTestRunner.class)
public class FeedCreateActivityTest {

    @Test
    public void createsFeedSpaceThenOpensInvitePicker() throws Exception {
        Session s = new Session();
        FeedCreateActivity.Companion.start(s.main);
        // Looks up the create screen only after it has opened, with a wait limit of 2_000 passed
        // to Spaces.opened, and then hands it to ProgramStart.start.
        FeedCreateActivity create = (FeedCreateActivity) ProgramStart.start(Spaces.opened(FeedCreateActivity.class, 2_000));
        AccountSteps.type(create.getWindow().getDecorView(), ResourceIds.et_universe_create_name_enter, "Daily");
        AccountSteps.tap(create.findViewById(ResourceIds.view_universe_create_next));
        AccountSteps.tap(create.findViewById(ResourceIds.view_universe_create_rule_next));

        // Waiting for the invite picker means the reads below run only after the flow has left the
        // rule page.
        Spaces.opened(ChooseContactUserActivity.class, 5_000);
        int id = create.getCommunityId();
        assertEquals("Daily", new String(NativeClassHolder.INSTANCE.getInstance().osnCommunityGetData(id, CommunityDataType.NAME), StandardCharsets.UTF_8));
        // 48 hours is 172,800,000 ms. The rule page was passed without any change, so this is the
        // default lifetime the space should carry.
        assertEquals(TimeUnit.HOURS.toMillis(48), NativeClassHolder.INSTANCE.getInstance().osnCommunityGetNumber(id, CommunityDataType.FEED_POST_TTL));
    }

    /** At 320x470 dp the rule page's lifetime picker shows Cancel and Confirm in words, whole and tall enough to tap. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lifetimePickerButtonsReadTheirWords() throws Exception {
        Session s = new Session();
        FeedCreateActivity.Companion.start(s.main);
        FeedCreateActivity create = (FeedCreateActivity) ProgramStart.start(Spaces.opened(FeedCreateActivity.class, 2_000));
        AccountSteps.type(create.getWindow().getDecorView(), ResourceIds.et_universe_create_name_enter, "Daily");
        AccountSteps.tap(create.findViewById(ResourceIds.view_universe_create_next));
        AccountSteps.tap(create.findViewById(ResourceIds.view_universe_create_feed_valid_time_container));
        // Settling lets the picker dialog show before its fragment is found by tag; requireView
        // throws if the fragment has no view yet.
        Session.settle(create);
        View picker = ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("CommonPickerDialog")).requireView();
        for (int word : new int[] {StringResourceIds.CANCEL_BUTTON, StringResourceIds.CONFIRM}) {
            View button = Session.find(picker, create.getString(word));
            // The 48 dp minimum is converted to pixels with the display density, so at density 2
            // each button must be at least 96 px tall. The assertion message names the word that
            // failed.
            assertTrue(create.getString(word), button != null && Swipes.whole(button) && button.getHeight() >= 48 * create.getResources().getDisplayMetrics().density);
        }
    }
}
