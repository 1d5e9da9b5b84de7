package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.audio.AudioPlayer;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.sdk.deso.NativeClass;
import com.jalberio.stub.media.ShadowMicrophone;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J43: a post opened from its feed takes a text comment and a reply to it (shown in the thread, kept by the core), deletes the reply, takes a like and sticker and voice comments, and deletes the post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = ShadowMicrophone.class)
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

        // a sticker picked in the emoji panel and a voice note held on the voice panel become comments on the post
        detail.feedInput.getOnSticker().invoke(new StickerQueryStickerInfo("st-cat", "cat", null, null, null));
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AccountSteps.tap(detail.findViewById(ResourceIds.ic_feed_input_voice));
        View panel = detail.feedInput.getRecorder();
        long down = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        AccountSteps.until(() -> AudioPlayer.instance.isRecording() && AudioPlayer.instance.isEnabled(), 3_000);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        panel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // the core keeps the sticker and voice comments, and the voice comment shows in the thread
        AccountSteps.until(() -> detail.findViewById(ResourceIds.view_feed_comment_item_voice_container) != null && new String(me.osnFeedGetHistory(id,
                Long.MAX_VALUE, 0, 0, post.getTimeStamp(), post.getMsgCrc(), sender), StandardCharsets.UTF_8).matches("(?s).*complex_data.*audio_data.*|.*audio_data.*complex_data.*"), 5_000);

        // the menu deletes the post itself and closes the page
        AccountSteps.tap(detail.setting);
        AccountSteps.tap(detail.pop.getContentView().findViewById(ResourceIds.pop_post_delete));
        AccountSteps.until(() -> fm.findFragmentByTag("TextConfirmedDialog") != null, 2_000);
        Session.tap(((DialogFragment) fm.findFragmentByTag("TextConfirmedDialog")).requireView(), detail.getString(StringResourceIds.DELETE_BUTTON));
        AccountSteps.until(() -> detail.isFinishing()
                && !new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 1, 0, 0, new byte[0]), StandardCharsets.UTF_8).contains("First light"), 5_000);
    }

    private static boolean liked(NativeClass me, int id, Message post, byte[] sender) {
        try {
            return new JSONObject(new String(me.osnFeedGetLikeStatus(id, post.getTimeStamp(), post.getMsgCrc(), sender), StandardCharsets.UTF_8)).getBoolean("liked_by_me");
        } catch (org.json.JSONException e) {
            return false;
        }
    }
}
