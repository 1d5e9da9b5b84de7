package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertEquals;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.main.Session;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J40: a feed space is created with its name and the default post lifetime; then the invite picker opens. */
@RunWith(RobolectricTestRunner.class)
public class FeedCreateActivityTest {

    @Test
    public void createsFeedSpaceThenOpensInvitePicker() throws Exception {
        Session s = new Session();
        FeedCreateActivity.Companion.start(s.main);
        FeedCreateActivity create = (FeedCreateActivity) ProgramStart.start(Spaces.opened(FeedCreateActivity.class, 2_000));
        AccountSteps.type(create.getWindow().getDecorView(), ResourceIds.et_universe_create_name_enter, "Daily");
        AccountSteps.tap(create.findViewById(ResourceIds.view_universe_create_next));
        AccountSteps.tap(create.findViewById(ResourceIds.view_universe_create_rule_next));

        Spaces.opened(ChooseContactUserActivity.class, 5_000);
        int id = create.getCommunityId();
        assertEquals("Daily", new String(NativeClassHolder.INSTANCE.getInstance().osnCommunityGetData(id, CommunityDataType.NAME), StandardCharsets.UTF_8));
        assertEquals(TimeUnit.HOURS.toMillis(48), NativeClassHolder.INSTANCE.getInstance().osnCommunityGetNumber(id, CommunityDataType.FEED_POST_TTL));
    }
}
