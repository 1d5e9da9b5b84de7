/*
 * Two Robolectric tests each set up a feed space with one post and have the partner session join
 * it by link. The partner then likes the post in one test and comments on it in the other, and
 * each test checks that the notifications screen lists one row under the partner's profile name.
 * annJoinsMyFeed must run first, because it creates the session in s and stores the partner's
 * handle for the space in there. Both the reaction and annIsListed depend on those two fields.
 */
package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.widget.TextView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.sdk.deso.NativeClass;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J44: when a member of my feed space likes or comments on my post, the feed notifications screen lists it under the liker's name. */
@RunWith(RobolectricTestRunner.class)
public class FeedNotificationsActivityTest {

    /**
     * The session both helpers use. It is replaced by each call to annJoinsMyFeed, so nothing in a
     * test may read it before that call.
     */
    private Session s;
    /**
     * The partner's own handle for the joined space, as returned by osnCommunityAddByLink. The
     * partner's reaction calls address the post through this handle, not through the creator's id.
     */
    private int there;

    @Test
    public void likeOfMyPostIsListed() throws Exception {
        JSONObject post = annJoinsMyFeed();
        // The post is keyed by its timestamp, msg_crc and sender_uid, all read from the partner's
        // own copy of the history; the final true asks for a like rather than an unlike.
        assertTrue(s.partner.osnFeedSetLike(there, post.getLong("timestamp"), post.getLong("msg_crc"), Session.b(post.getString("sender_uid")), true));
        annIsListed();
    }

    @Test
    public void commentOnMyPostIsListed() throws Exception {
        JSONObject post = annJoinsMyFeed();
        // Sends "Lovely" to the partner's space. The trailing timestamp, crc and sender aim the
        // text at the post, and the test counts only a positive return as success.
        assertTrue(s.partner.osnChatSendText(new int[] {there}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("Lovely"), 0, post.getLong("timestamp"), post.getLong("msg_crc"), Session.b(post.getString("sender_uid"))) > 0);
        annIsListed();
    }

    /** I post in my new feed space, which Ann joins; returns the post as she sees it. */
    private JSONObject annJoinsMyFeed() throws Exception {
        s = new Session();
        NativeClass me = NativeClassHolder.INSTANCE.getInstance();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        // Sets the space's feed post lifetime to 48 hours (172,800,000 ms) before the post goes
        // out.
        me.osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        assertTrue(UniverseCommunityRepository.INSTANCE.sendComplexPost(new int[] {id}, "First light", null, 0));
        assertTrue(s.partner.osnUserSetProfile(Session.b("{\"name\":\"Ann\"}")));
        // The partner joins through a link made by the creator's side and gets back its own handle
        // for the space.
        there = s.partner.osnCommunityAddByLink(me.osnCommunityCreateLink(id));
        // Long.MAX_VALUE as the upper bound reads from the newest entry down. The first element is
        // the post, because the space holds only that one post.
        return new org.json.JSONArray(new String(s.partner.osnFeedGetHistory(there, Long.MAX_VALUE, 0, 0, 0, 0, new byte[0]), StandardCharsets.UTF_8)).getJSONObject(0);
    }

    private void annIsListed() throws Exception {
        FeedNotificationsActivity.Companion.start(s.main);
        // Waits up to 2 s for the activity to open, then waits up to 5 s for exactly one row.
        FeedNotificationsActivity notes = (FeedNotificationsActivity) ProgramStart.start(Spaces.opened(FeedNotificationsActivity.class, 2_000));
        // the row names Ann
        AccountSteps.until(() -> notes.recyclerView.getChildCount() == 1 && "Ann".equals(((TextView) notes.recyclerView.getChildAt(0)
                .findViewById(ResourceIds.tv_conns_item_user_name)).getText().toString()), 5_000);
    }
}
