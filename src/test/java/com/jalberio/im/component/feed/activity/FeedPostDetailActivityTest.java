package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertTrue;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.sdk.deso.NativeClass;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J43: a post opened from its feed takes a text comment and a reply to it (shown in the thread, kept by the core), deletes the reply, and takes a like. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FeedPostDetailActivityTest {

    @Test
    public void commentsRepliesDeletesAndLikes() throws Exception {
        Session s = new Session();
        NativeClass me = NativeClassHolder.INSTANCE.getInstance();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        me.osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        assertTrue(UniverseCommunityRepository.INSTANCE.sendComplexPost(new int[] {id}, "First light", null, 0));
        FeedProfileActivity.Companion.start(s.main, id, "Daily");
        FeedProfileActivity feed = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> People.shows(feed, "First light"), 5_000);
        assertTrue(People.click(feed, "First light"));

        FeedPostDetailActivity detail = (FeedPostDetailActivity) ProgramStart.start(Spaces.opened(FeedPostDetailActivity.class, 2_000));
        detail.feedInput.getInput().setText("Nice one");
        AccountSteps.tap(detail.feedInput.getSend());
        AccountSteps.until(() -> detail.feedInput.getInput().length() == 0 && People.shows(detail, "Nice one"), 5_000);
        Message post = detail.getMessage();
        byte[] sender = Session.b(new JSONArray(new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 1, 0, 0, new byte[0]), StandardCharsets.UTF_8))
                .getJSONObject(0).getString("sender_uid"));
        String comments = new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0, post.getTimeStamp(), post.getMsgCrc(), sender), StandardCharsets.UTF_8);
        assertTrue(comments, comments.contains("Nice one"));

        assertTrue(People.click(detail, "Nice one"));
        FragmentManager fm = detail.getSupportFragmentManager();
        AccountSteps.until(() -> fm.findFragmentByTag("CommentClickOptionsDialog") != null, 2_000);
        DialogFragment options = (DialogFragment) fm.findFragmentByTag("CommentClickOptionsDialog");
        AccountSteps.tap(options.requireView().findViewById(ResourceIds.tv_options_reply));
        detail.feedInput.getInput().setText("Thanks");
        AccountSteps.tap(detail.feedInput.getSend());
        AccountSteps.until(() -> detail.feedInput.getInput().length() == 0 && People.shows(detail, "Thanks"), 5_000);
        JSONObject comment = new JSONArray(comments).getJSONObject(0);
        String replies = new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0, comment.getLong("timestamp"), comment.getLong("msg_crc"), sender), StandardCharsets.UTF_8);
        assertTrue(replies, replies.contains("Thanks"));

        assertTrue(People.click(detail, "Thanks"));
        AccountSteps.until(() -> fm.findFragmentByTag("CommentClickOptionsDialog") != null, 2_000);
        AccountSteps.tap(((DialogFragment) fm.findFragmentByTag("CommentClickOptionsDialog")).requireView().findViewById(ResourceIds.tv_options_delete));
        AccountSteps.until(() -> fm.findFragmentByTag("TextConfirmedDialog") != null, 2_000);
        Session.tap(((DialogFragment) fm.findFragmentByTag("TextConfirmedDialog")).requireView(), detail.getString(StringResourceIds.DELETE_BUTTON));
        AccountSteps.until(() -> !People.shows(detail, "Thanks") && !new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0,
                comment.optLong("timestamp"), comment.optLong("msg_crc"), sender), StandardCharsets.UTF_8).contains("Thanks"), 5_000);

        AccountSteps.tap(detail.feedInput.getLike());
        AccountSteps.until(() -> liked(me, id, post, sender), 5_000);
    }

    private static boolean liked(NativeClass me, int id, Message post, byte[] sender) {
        try {
            return new JSONObject(new String(me.osnFeedGetLikeStatus(id, post.getTimeStamp(), post.getMsgCrc(), sender), StandardCharsets.UTF_8)).getBoolean("liked_by_me");
        } catch (org.json.JSONException e) {
            return false;
        }
    }
}
