/*
 * One long test takes a feed post's detail screen through its whole life. It marks the device as
 * on Wi-Fi, posts in a new space, opens the post from the space's profile, then comments, replies,
 * deletes the reply, likes, makes and sends a sticker, records a voice comment and deletes the
 * post. After most UI steps it checks the core with osnFeedGetHistory, keyed by the post's or a
 * comment's timestamp and msg_crc plus the sender, so the steps must keep their order. The reply
 * lookup needs the first comment's key, and each delete needs its item to exist. The private
 * helpers find and click Compose semantics nodes and read the like status.
 */
package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.test.core.app.ApplicationProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import app.sticker.StickerRepository;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.audio.AudioPlayer;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.sdk.deso.NativeClass;
import com.jalberio.stub.media.ShadowMicrophone;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import stickerhost.StickerHostStandIn;

/** J43: a post opened from its feed takes a text comment and a reply to it (shown in the thread, kept by the core), deletes the reply, takes a like, a sticker added from the comment bar's "add" tile and a voice comment, and deletes the post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = ShadowMicrophone.class)
public class FeedPostDetailActivityTest {

    @Test
    public void commentsRepliesDeletesAndLikes() throws Exception {
        // on Wi-Fi (the program uploads stickers only with a network, which the screens read as they start)
        StickerHostStandIn.start();
        Application app = ApplicationProvider.getApplicationContext();
        // The network state permission is granted so the program may read connectivity at all.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Attaches the Wi-Fi capabilities to the active network; this must happen before any
        // screen starts.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        Session s = new Session();
        NativeClass me = NativeClassHolder.INSTANCE.getInstance();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        // Sets a 48-hour feed post lifetime (172,800,000 ms) before the post is sent.
        me.osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        assertTrue(UniverseCommunityRepository.INSTANCE.sendComplexPost(new int[] {id}, "First light", null, 0));
        FeedProfileActivity.Companion.start(s.main, id, "Daily");
        FeedProfileActivity feed = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> People.shows(feed, "First light"), 5_000);
        // Clicking the post's text on the profile opens its detail screen, which is picked up
        // next.
        assertTrue(People.click(feed, "First light"));

        FeedPostDetailActivity detail = (FeedPostDetailActivity) ProgramStart.start(Spaces.opened(FeedPostDetailActivity.class, 2_000));
        // the page's own load of the comments lands before the first comment, as it would before a user's: landing later, it drops it
        AccountSteps.until(() -> detail.getUniverseModel().getFeedComments().getValue() != null, 5_000);
        detail.feedInput.getInput().setText("Nice one");
        AccountSteps.tap(detail.feedInput.getSend());
        // An emptied input together with the shown text marks the send as done on screen.
        AccountSteps.until(() -> detail.feedInput.getInput().length() == 0 && People.shows(detail, "Nice one"), 5_000);
        Message post = detail.getMessage();
        // With a zero timestamp and crc and an empty sender this call reads the space's own posts.
        // The newest post's sender_uid is then reused as the sender key for every comment lookup.
        byte[] sender = Session.b(new JSONArray(new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 1, 0, 0, new byte[0]), StandardCharsets.UTF_8))
                .getJSONObject(0).getString("sender_uid"));
        // Passing the post's timestamp and crc with that sender reads the comments under the post
        // instead of the posts.
        String comments = new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0, post.getTimeStamp(), post.getMsgCrc(), sender), StandardCharsets.UTF_8);
        assertTrue(comments, comments.contains("Nice one"));

        assertTrue(People.click(detail, "Nice one"));
        FragmentManager fm = detail.getSupportFragmentManager();
        AccountSteps.until(() -> fm.findFragmentByTag("CommentClickOptionsDialog") != null, 2_000);
        DialogFragment options = (DialogFragment) fm.findFragmentByTag("CommentClickOptionsDialog");
        // Reply, chosen from the options dialog that clicking the comment opened.
        AccountSteps.tap(options.requireView().findViewById(ResourceIds.tv_options_reply));
        // the input answers the comment once the program has checked it off the main thread
        AccountSteps.until(() -> detail.feedInput.getBindingMsg() != post, 30_000);
        detail.feedInput.getInput().setText("Thanks");
        AccountSteps.tap(detail.feedInput.getSend());
        AccountSteps.until(() -> detail.feedInput.getInput().length() == 0 && People.shows(detail, "Thanks"), 5_000);
        // "Nice one" was the only comment, so the first entry is that comment; its timestamp and
        // crc key the reply lookup below.
        JSONObject comment = new JSONArray(comments).getJSONObject(0);
        String replies = new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0, comment.getLong("timestamp"), comment.getLong("msg_crc"), sender), StandardCharsets.UTF_8);
        assertTrue(replies, replies.contains("Thanks"));

        assertTrue(People.click(detail, "Thanks"));
        AccountSteps.until(() -> fm.findFragmentByTag("CommentClickOptionsDialog") != null, 2_000);
        AccountSteps.tap(((DialogFragment) fm.findFragmentByTag("CommentClickOptionsDialog")).requireView().findViewById(ResourceIds.tv_options_delete));
        AccountSteps.until(() -> fm.findFragmentByTag("TextConfirmedDialog") != null, 2_000);
        // Confirms the delete through the button labelled with the program's own Delete string.
        Session.tap(((DialogFragment) fm.findFragmentByTag("TextConfirmedDialog")).requireView(), detail.getString(StringResourceIds.DELETE_BUTTON));
        // Passes only once the reply has left both the thread on screen and the core's replies
        // under the comment.
        AccountSteps.until(() -> !People.shows(detail, "Thanks") && !new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0,
                comment.optLong("timestamp"), comment.optLong("msg_crc"), sender), StandardCharsets.UTF_8).contains("Thanks"), 5_000);

        AccountSteps.tap(detail.feedInput.getLike());
        // liked returns false on unreadable status, so the wait keeps polling instead of failing.
        AccountSteps.until(() -> liked(me, id, post, sender), 5_000);

        // "add" on the emoji panel's favourites page makes a picked image a sticker, which tapped becomes a comment on the
        // post, as does a voice note held on the voice panel
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AccountSteps.tap(detail.findViewById(ResourceIds.iv_feed_input_face));
        ViewGroup stickers = (ViewGroup) detail.feedInput.getEmojiPanel();
        // The emoji panel's last child wraps the Compose root, which is cast to ViewRootForTest to
        // reach its semantics tree.
        ViewRootForTest panelRoot = (ViewRootForTest) ((ViewGroup) stickers.getChildAt(stickers.getChildCount() - 1)).getChildAt(0);
        // Settling first lets Compose lay out the panel before its nodes are searched.
        Session.settle(detail);
        // Runs the page-right action of the first node that offers one, moving the panel to the
        // page holding "add".
        node(panelRoot, n -> n.getConfig().contains(SemanticsActions.INSTANCE.getPageRight())).getConfig().get(SemanticsActions.INSTANCE.getPageRight()).getAction().invoke();
        Session.settle(detail);
        click(node(panelRoot, n -> described(n, "add")));
        // Clicking "add" starts a picker activity, which settle returns.
        Activity picker = Session.settle(detail);
        File cat = new File(detail.getCacheDir(), "cat.png");
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillOval(8, 8, 80, 80);
        // Draws a 96×96 RGB image with a filled circle 80 px across, inset 8 px on each side, and
        // writes it to the cache as PNG.
        ImageIO.write(image, "png", cat);
        // Delivers the file to the picker as the result of an open-document request for images.
        shadowOf(picker).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cat)));
        AccountSteps.until(picker::isFinishing, 5_000); // once it has copied the image on a background thread
        ProgramStart.follow(picker, 3_000); // the picker ends, and the screen under it shows again
        // A fresh repository reads the stored stickers, so the count reflects what the program
        // actually saved.
        StickerRepository repo = new StickerRepository(new OkHttpClient());
        // Waiting for the processing dialog to appear first stops the next wait from passing
        // before processing has even begun.
        AccountSteps.until(() -> fm.findFragmentByTag("StickerProcessingDialog") != null, 5_000);
        AccountSteps.until(() -> repo.getStickers().size() == 1 && fm.findFragmentByTag("StickerProcessingDialog") == null, 10_000);
        ((View) panelRoot).requestLayout();
        // the favourites page shows it once its reload on a background thread has landed
        Predicate<SemanticsNode> sticker = n -> described(n, "sticker") && n.getParent().getChildren().stream().anyMatch(c -> described(c, "add"));
        // The sticker predicate matches only a "sticker" node whose siblings include "add", which
        // ties it to the favourites page.
        AccountSteps.until(() -> SemanticsOwnerKt.getAllSemanticsNodes(panelRoot.getSemanticsOwner(), true, true).stream().anyMatch(sticker), 5_000);
        click(node(panelRoot, sticker));
        AccountSteps.tap(detail.findViewById(ResourceIds.ic_feed_input_voice));
        View panel = detail.feedInput.getRecorder();
        long down = SystemClock.uptimeMillis();
        // Presses down at (10, 10) on the voice panel to start holding.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper 800 ms so the panel acts on the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        AccountSteps.until(() -> AudioPlayer.instance.isRecording() && AudioPlayer.instance.isEnabled(), 3_000);
        // held 1.5 s by the recorder's own clock (its ticks run on a thread of their own), past the shortest note it keeps
        AccountSteps.until(() -> detail.feedInput.getRecorder().getAudioDialogManager().maxDuration <= 30_000 - 1_500, 5_000);
        // Releases with the same down time, ending the gesture that started recording. The check
        // that follows accepts complex_data and audio_data in either order and across line breaks.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // the core keeps the sticker and voice comments, and the voice comment shows in the thread
        AccountSteps.until(() -> detail.findViewById(ResourceIds.view_feed_comment_item_voice_container) != null && new String(me.osnFeedGetHistory(id,
                Long.MAX_VALUE, 0, 0, post.getTimeStamp(), post.getMsgCrc(), sender), StandardCharsets.UTF_8).matches("(?s).*complex_data.*audio_data.*|.*audio_data.*complex_data.*"), 5_000);

        // the menu deletes the post itself and closes the page
        AccountSteps.tap(detail.setting);
        // Delete, taken from the popup that the settings tap opened.
        AccountSteps.tap(detail.pop.getContentView().findViewById(ResourceIds.pop_post_delete));
        AccountSteps.until(() -> fm.findFragmentByTag("TextConfirmedDialog") != null, 2_000);
        Session.tap(((DialogFragment) fm.findFragmentByTag("TextConfirmedDialog")).requireView(), detail.getString(StringResourceIds.DELETE_BUTTON));
        // Passes once the page is finishing and "First light" is gone from the space's posts.
        AccountSteps.until(() -> detail.isFinishing()
                && !new String(me.osnFeedGetHistory(id, Long.MAX_VALUE, 0, 1, 0, 0, new byte[0]), StandardCharsets.UTF_8).contains("First light"), 5_000);
    }

    private static void click(SemanticsNode n) {
        // Invokes the node's click action directly rather than sending touch events.
        n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }

    /** A clickable node described as [what] (the favourites page holds "add" and the stickers). */
    private static boolean described(SemanticsNode n, String what) {
        // getOrElseNullable yields null for nodes with no description, which then fail the match.
        List<String> d = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
        // List.contains needs an entry equal to what, so a description that only contains the word
        // as a substring does not match.
        return d != null && d.contains(what) && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick());
    }

    private static SemanticsNode node(ViewRootForTest root, Predicate<SemanticsNode> match) {
        List<SemanticsNode> nodes = SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true);
        // Takes the first match in the tree's node order. When none matches, the AssertionError
        // reports how many nodes were searched.
        return nodes.stream().filter(match).findFirst().orElseThrow(() -> new AssertionError("no such node in " + nodes.size()));
    }

    private static boolean liked(NativeClass me, int id, Message post, byte[] sender) {
        try {
            // Reads liked_by_me from the like status the core returns for the post's key.
            return new JSONObject(new String(me.osnFeedGetLikeStatus(id, post.getTimeStamp(), post.getMsgCrc(), sender), StandardCharsets.UTF_8)).getBoolean("liked_by_me");
        } catch (org.json.JSONException e) {
            // Bad JSON or a missing key counts as not yet liked.
            return false;
        }
    }
}
