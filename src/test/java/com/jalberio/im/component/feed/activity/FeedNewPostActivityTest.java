package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertTrue;

import Peers.NativeClassHolder;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J42: a text typed in the new-post screen of a feed space is posted to it and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedNewPostActivityTest {

    @Test
    public void postsTextToFeedSpace() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        FeedNewPostActivity.Companion.launch(s.main, id);
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        AccountSteps.type(post.getWindow().getDecorView(), ResourceIds.et_activity_new_post_text, "Morning run");
        AccountSteps.tap(post.findViewById(ResourceIds.tv_activity_new_post_btn));

        AccountSteps.until(post::isFinishing, 3_000);
        byte[] feed = NativeClassHolder.INSTANCE.getInstance().osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0, 0, 0, new byte[0]);
        String json = new JSONArray(new String(feed, StandardCharsets.UTF_8)).getJSONObject(0).getJSONObject("content").getJSONObject("complex_data").getString("json");
        assertTrue(new String(Base64.getDecoder().decode(json), StandardCharsets.UTF_8).contains("Morning run"));
    }
}
