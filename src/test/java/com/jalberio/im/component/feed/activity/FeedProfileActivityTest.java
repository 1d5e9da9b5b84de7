package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import Peers.PreviewFlags;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.dialog.ReportDialog;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.message.detail.FileDetailActivity;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J41: a feed space with a post opens on its profile, which lists the post; a tap on its UID copies it. */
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
        // a tap on its UID, shown in two rows, copies the UID whole
        TextView uid = feed.findViewById(ResourceIds.tv_activity_feed_profile_head_feed_uid);
        assertTrue(People.tap(uid));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid.getText().toString().replace("\n", ""), String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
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
        // the one main screen shows again: no second one is started over it
        assertSame(s.main, Session.settle(feed));
    }

    /** J41: the attachment size limit picked on the edit screen reads the same when it opens again; the feed's composer takes a file under it and refuses one over it. */
    @Test
    public void sizeLimitPickedOnEditScreenHolds() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        FeedEditProfileActivity edit = editScreen(s, id);
        People.tap(edit.sizeLimitContainer);
        assertEquals("16 MB", People.pick(edit, "CommonPickerDialog", 2));
        Session.settle(edit);
        DialogFragment notice = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("TextConfirmedDialog");
        Session.tap(notice.requireView(), edit.getString(StringResourceIds.CHANGE));
        People.tap(edit.save);
        AccountSteps.until(edit::isFinishing, 5_000);
        assertEquals("16 MB", editScreen(s, id).sizeLimit.getText().toString());

        FeedNewPostActivity.Companion.launch(s.main, id);
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        assertTrue(post.getInitHelper().checkFileSizeLimit(file(post, 12)));
        assertFalse(post.getInitHelper().checkFileSizeLimit(file(post, 17)));
    }

    /**
     * J43: a tap on a zip's row opens its file screen, which fetches the file: its progress gives way to Share, Save and Forward,
     * and Save saves the posted bytes; for the author, who posted it from the composer, and for a member of the partner's feed.
     */
    @Test
    public void fileScreenFetchesPostedZip() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        byte[] mine = postZip(s, id);
        fileScreenGives(fileScreen(s, id), mine);

        // the partner posts another zip of that name to its feed, which I follow
        int theirs = s.partner.osnCommunityCreate(Session.b("Tides"), true, true, false, true, false);
        s.partner.osnCommunitySetNumber(theirs, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        int joined = UniverseCommunityRepository.INSTANCE.addCommunityByLink(new String(s.partner.osnCommunityCreateLink(theirs), StandardCharsets.UTF_8));
        byte[] feed = NativeClassHolder.INSTANCE.getInstance().osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0, 0, 0, new byte[0]);
        String json = new JSONArray(new String(feed, StandardCharsets.UTF_8)).getJSONObject(0).getJSONObject("content").getJSONObject("complex_data").getString("json");
        byte[] theirsBytes = zip(s.main, 2);
        assertTrue(s.partner.osnChatSendComplex(new int[] {theirs}, ChatParams.contentType, ChatConstants.chatType, -1, Base64.getDecoder().decode(json), new byte[0],
                new int[] {PreviewFlags.fileType}, new byte[][] {Session.b(new File(s.main.getCacheDir(), "notes.zip"))}, 0, 0, 0, new byte[0]) >= 0);
        // while the partner's device holds its files back, the screen shows the progress and no actions; then the file comes
        File held = new File(s.main.getCacheDir(), "partner/data/offloads"), away = new File(s.main.getCacheDir(), "held");
        assertTrue(held.renameTo(away));
        FileDetailActivity detail = fileScreen(s, joined);
        Session.settle(detail);
        assertTrue(detail.findViewById(ResourceIds.cpb_file_detail_circle_progress).isShown());
        assertFalse(detail.findViewById(ResourceIds.view_file_detail_actions_container).isShown());
        assertTrue(away.renameTo(held));
        fileScreenGives(detail, theirsBytes);
    }

    /**
     * J42: Forward on a posted zip's file screen sends it to the contact picked: the picker closes with its success toast, the contact
     * gets it, and the chat with the contact holds it as a file whose screen gives the posted bytes.
     */
    @Test
    public void fileScreenForwardsPostedZip() throws Exception {
        Session s = new Session();
        s.partner.osnUserSetProfile(Session.b("{\"name\":\"Bob\"}"));
        int bob = NativeClassHolder.INSTANCE.getInstance().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        byte[] mine = postZip(s, id);
        FileDetailActivity detail = fileScreen(s, id);
        AccountSteps.until(() -> detail.findViewById(ResourceIds.view_file_detail_actions_container).isShown(), 30_000);
        People.tap(detail.findViewById(ResourceIds.view_image_viewer_forward_container));
        ChooseContactUserActivity picker = (ChooseContactUserActivity) Session.settle(detail);
        AccountSteps.until(() -> People.shows(picker, "Bob"), 30_000);
        assertTrue(People.click(picker, "Bob"));
        People.tap(picker.sendContainer.bg);
        AccountSteps.until(picker::isFinishing, 10_000);
        assertEquals(picker.getString(StringResourceIds.SUCCEEDED_TIPS), ShadowToast.getTextOfLatestToast());
        assertTrue(s.partnerHistory(), s.partnerHistory().contains("notes.zip"));
        ChatActivity.Companion.startMessage(s.main, bob, "Bob", "", false, false, false, false);
        View chat = ProgramStart.start(Spaces.opened(ChatActivity.class, 2_000)).getWindow().getDecorView();
        AccountSteps.until(() -> chat.findViewById(ResourceIds.view_msg_list_item_file_container) != null, 30_000);
        chat.findViewById(ResourceIds.view_msg_list_item_file_container).performClick();
        fileScreenGives((FileDetailActivity) ProgramStart.start(Spaces.opened(FileDetailActivity.class, 2_000)), mine);
    }

    /** Posts notes.zip (made from seed 1) to feed [id] from the composer, picked by Files; gives its bytes. */
    private static byte[] postZip(Session s, int id) throws Exception {
        FeedNewPostActivity.Companion.launch(s.main, id);
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        byte[] bytes = zip(post, 1);
        AccountSteps.tap(post.filesEntrance);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(post.getCacheDir(), "notes.zip"))));
        AccountSteps.until(() -> post.getFlag() == 4, 5_000);
        AccountSteps.tap(post.findViewById(ResourceIds.tv_activity_new_post_btn));
        AccountSteps.until(post::isFinishing, 10_000);
        return bytes;
    }

    /** Writes notes.zip, 300,000 bytes made from [seed], in the app's cache; gives its bytes. */
    private static byte[] zip(Context context, int seed) throws Exception {
        byte[] bytes = new byte[300_000];
        new Random(seed).nextBytes(bytes);
        Files.write(new File(context.getCacheDir(), "notes.zip").toPath(), bytes);
        return bytes;
    }

    /** The file screen a tap on notes.zip opens on the feed's profile. */
    private static FileDetailActivity fileScreen(Session s, int id) throws Exception {
        FeedProfileActivity.Companion.start(s.main, id, null);
        FeedProfileActivity page = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> People.shows(page, "notes.zip"), 5_000);
        assertTrue(People.click(page, "notes.zip"));
        return (FileDetailActivity) ProgramStart.start(Spaces.opened(FileDetailActivity.class, 2_000));
    }

    /** Once the file screen shows the file come (its progress gives way to the actions), Share hands on and Save saves [bytes]. */
    public static void fileScreenGives(FileDetailActivity detail, byte[] bytes) throws Exception {
        AccountSteps.until(() -> detail.findViewById(ResourceIds.view_file_detail_actions_container).isShown(), 30_000);
        assertFalse(detail.findViewById(ResourceIds.cpb_file_detail_circle_progress).isShown());
        People.tap(detail.findViewById(ResourceIds.view_image_viewer_attach_container));
        Intent share;
        do share = shadowOf(detail).getNextStartedActivity(); while (share != null && !Intent.ACTION_CHOOSER.equals(share.getAction()));
        assertNotNull("Share offers no chooser", share);
        Uri shared = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = detail.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // the host numbers the rows it inserts in turn: each of the first ones writes here
        for (int i = 1; i <= 10; i++) shadowOf(detail.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + i), saved);
        People.tap(detail.findViewById(ResourceIds.view_image_viewer_download_button_container));
        assertArrayEquals(bytes, saved.toByteArray());
    }

    /** The feed's edit screen, once it shows the stored size limit. */
    private static FeedEditProfileActivity editScreen(Session s, int id) throws Exception {
        FeedEditProfileActivity.Launcher.start(s.main, id);
        FeedEditProfileActivity edit = (FeedEditProfileActivity) ProgramStart.start(Spaces.opened(FeedEditProfileActivity.class, 2_000));
        AccountSteps.until(() -> edit.sizeLimit.getText().length() > 0, 5_000);
        return edit;
    }

    /** A file of {@code mb} MB. */
    private static String file(FeedNewPostActivity post, int mb) throws Exception {
        File f = new File(post.getCacheDir(), mb + "mb.bin");
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(mb * 1024L * 1024L);
        }
        return f.getPath();
    }
}
