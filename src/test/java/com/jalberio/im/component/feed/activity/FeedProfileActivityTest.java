package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertTrue;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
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

        FeedProfileActivity.Companion.start(s.main, id, "Daily");
        FeedProfileActivity feed = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> People.shows(feed, "First light"), 5_000);
    }
}
