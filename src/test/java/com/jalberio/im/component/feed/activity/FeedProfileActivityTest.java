package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.dialog.ReportDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J41: a feed space with a post opens on its profile, which lists the post. */
@RunWith(RobolectricTestRunner.class)
public class FeedProfileActivityTest {

    @Test
    public void feedSpaceListsItsPost() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        assertTrue(UniverseCommunityRepository.INSTANCE.sendComplexPost(new int[] {id}, "First light", null, 0));

        FeedProfileActivity.Companion.start(s.main, id, null);
        FeedProfileActivity feed = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> People.shows(feed, "First light"), 5_000);
        // the header names the space from its profile, with no name handed in
        AccountSteps.until(() -> {
            TextView name = feed.findViewById(ResourceIds.tv_activity_feed_profile_head_feed_name);
            return name != null && "Daily".contentEquals(name.getText());
        }, 5_000);
    }

    /** J33: a follower's title menu reports the feed; once a reason is picked, it leaves the space and closes its profile. */
    @Test
    public void reportFromTheMenuLeavesTheSpace() throws Exception {
        Session s = new Session();
        int theirs = s.partner.osnCommunityCreate(Session.b("Tides"), true, true, false, true, false);
        int id = UniverseCommunityRepository.INSTANCE.addCommunityByLink(new String(s.partner.osnCommunityCreateLink(theirs), StandardCharsets.UTF_8));
        FeedProfileActivity.Companion.start(s.main, id, null);
        FeedProfileActivity feed = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> feed.getPopupWindow() != null, 5_000);
        People.tap(feed.setting);
        People.tap(feed.getPopupWindow().getContentView().findViewById(ResourceIds.pop_report));
        Session.settle(feed);
        ReportDialog report = null;
        for (Fragment f : feed.getSupportFragmentManager().getFragments()) if (f instanceof ReportDialog) report = (ReportDialog) f;
        People.tap(report.binding.spam);
        AccountSteps.until(feed::isFinishing, 5_000);
        assertFalse(NativeClassHolder.INSTANCE.getInstance().osnCommunityState(id));
    }
}
