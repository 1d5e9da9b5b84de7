package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.dialog.ReportDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import java.io.File;
import java.io.RandomAccessFile;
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
