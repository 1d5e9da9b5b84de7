/*
 * Tests the full-screen media viewer that opens on a tapped chat photo. sendQr has the partner's
 * device send a 240-pixel QR PNG, and viewer waits for the first received image, taps it and
 * returns the viewer fragment's view. Each test builds its own Session, sends its photos first,
 * then opens the chat and the viewer. The tests then drive the overlay's QR, save and forward
 * buttons, page the ViewPager2, and watch the viewer adapter for refresh notifications.
 */
package com.jalberio.im.component.message.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.feed.activity.FeedProfileActivity;
import com.jalberio.im.component.image.viewer.FullScreenImageViewerDialogFragment;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.profile.ProfileActivity;
import com.jalberio.im.component.universe.Spaces;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J18: a received photo shows in the media viewer, which finds the QR code in it and opens its link (a profile, a space, a feed); the photo is saved to the downloads; Forward hands a photo and a video to the contact picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatImageViewerTest {

    @Test
    public void receivedPhotoOpensInViewerWithQrFoundAndIsSaved() throws Exception {
        Session s = new Session();
        s.partnerSays("scan this");
        // The id of the first chat in the partner's chat list, used as the recipient of the QR
        // photos.
        int me = new JSONArray(new String(s.partner.osnChatPopulateInfo(0), "UTF-8")).getJSONObject(0).getInt("chat");
        String link = new String(s.partner.osnUserCreateLink(0), "UTF-8");
        // The QR encodes the partner's own user link, which the profile opened later must carry
        // unchanged.
        sendQr(s, me, link);
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        assertTrue(chat.toString(), chat instanceof ChatActivity);
        View viewer = viewer((ChatActivity) chat);
        // the QR button of the viewer's overlay shows once the code is found in the photo
        View overlay = viewer.findViewById(imageviewer.IdRes.view_overlay);
        // Polled because the QR search in the photo runs off the main thread, and the button shows
        // only once a code is found.
        AccountSteps.until(() -> overlay.findViewById(ResourceIds.view_image_viewer_qr_container).isShown(), 10_000);
        View qr = overlay.findViewById(ResourceIds.view_image_viewer_qr_container);
        int[] at = new int[2];
        qr.getLocationInWindow(at);
        // The whole button must lie inside the viewer: its top plus its height must not pass the
        // viewer's height.
        assertTrue("QR button below the screen at " + at[1], at[1] + qr.getHeight() <= viewer.getHeight());
        // the photo comes from Glide's threads, apart from the QR found on IO
        AccountSteps.until(() -> ((android.widget.ImageView) viewer.findViewById(imageviewer.IdRes.photoView)).getDrawable() != null, 10_000);
        assertNotNull(((android.widget.ImageView) viewer.findViewById(imageviewer.IdRes.photoView)).getDrawable());

        // the save button of the viewer's overlay
        overlay.findViewById(ResourceIds.view_image_viewer_download_button_container).performClick();
        // The save ends with a toast whose text equals the SAVE_TO_ALBUM string.
        AccountSteps.until(() -> chat.getString(StringResourceIds.SAVE_TO_ALBUM).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5_000);
        // The image is inserted into the Downloads collection under a display name ending in .jpg.
        assertTrue(org.robolectric.Shadows.shadowOf(chat.getContentResolver()).getInsertStatements().stream().anyMatch(st ->
                st.getUri().equals(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI)
                        && st.getContentValues().getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg")));

        // the QR button opens the profile the link names
        overlay.findViewById(ResourceIds.view_image_viewer_qr_container).performClick();
        Activity profile = Session.settle(chat);
        assertTrue(profile.toString(), profile instanceof ProfileActivity);
        // The link decoded from the photo reaches the profile as the "intent_string_link" extra.
        assertEquals(link, profile.getIntent().getStringExtra("intent_string_link"));
    }

    @Test
    public void qrButtonOpensTheLinkedSpaceAndFeed() throws Exception {
        Session s = new Session();
        s.partnerSays("join us");
        int me = new JSONArray(new String(s.partner.osnChatPopulateInfo(0), "UTF-8")).getJSONObject(0).getInt("chat");
        // The two communities differ only in the fourth boolean. The opens array expects Hikers to
        // open as a chat and Tides as a feed profile.
        int hikers = s.partner.osnCommunityCreate(Session.b("Hikers"), true, true, false, false, false);
        int tides = s.partner.osnCommunityCreate(Session.b("Tides"), true, true, false, true, false);
        sendQr(s, me, new String(s.partner.osnCommunityCreateLink(hikers), "UTF-8"));
        sendQr(s, me, new String(s.partner.osnCommunityCreateLink(tides), "UTF-8"));
        s.main.getChatFragment().onItemClick(0);
        View viewer = viewer((ChatActivity) Session.settle(s.main));
        View qr = viewer.findViewById(imageviewer.IdRes.view_overlay).findViewById(ResourceIds.view_image_viewer_qr_container);
        // Indexed by page, in the same order the QR photos were sent.
        Class<?>[] opens = {ChatActivity.class, FeedProfileActivity.class};
        for (int page = 0; page < 2; page++) {
            ((ViewPager2) viewer.findViewById(imageviewer.IdRes.viewer)).setCurrentItem(page, false);
            // After a page change the QR button hides until the code is found again, so the loop
            // waits for it to show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the page is selected, its QR button hidden until found again
            AccountSteps.until(qr::isShown, 10_000);
            qr.performClick();
            Intent opened = Spaces.opened(opens[page].asSubclass(Activity.class), 5_000);
            // Only the chat opened for the first community is checked by name.
            if (page == 0) assertEquals("Hikers", opened.getStringExtra("intent_peer_name"));
        }
    }

    /** Forward in the viewer, on a photo and then on a video, opens the picker; each reaches the contact picked there. */
    @Test
    public void photoAndVideoForwardToThePickedContact() throws Exception {
        Session s = new Session();
        s.partner.osnUserSetProfile(Session.b("{\"name\":\"Vera Viewer\"}"));
        // A QR of plain text, not a link; only the photo itself matters for forwarding.
        sendQr(s, s.meOnPartner, "a photo to pass on");
        File clip = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "viewer-clip.mp4");
        Files.write(clip.toPath(), Session.b("a clip to pass on"));
        s.partnerSendsFile(clip);
        // Adding the partner as a contact puts them in the forward picker under the profile name
        // set above.
        Peers.NativeClassHolder.INSTANCE.getInstance().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.main.getChatFragment().onItemClick(0);
        ChatActivity chat = (ChatActivity) Session.settle(s.main);
        View viewer = viewer(chat);
        for (int page = 0; page < 2; page++) {
            ((ViewPager2) viewer.findViewById(imageviewer.IdRes.viewer)).setCurrentItem(page, false);
            People.tap(viewer.findViewById(imageviewer.IdRes.view_overlay).findViewById(ResourceIds.view_image_viewer_forward_container));
            Activity picker = Session.settle(chat);
            assertTrue(picker.toString(), picker instanceof ChooseContactUserActivity);
            AccountSteps.until(() -> People.shows(picker, "Vera Viewer"), 30_000);
            assertTrue(People.click(picker, "Vera Viewer"));
            People.tap(((ChooseContactUserActivity) picker).sendContainer.bg);
            Session.settle(picker);
            // the contact receives it from me
            int forwarded = page + 1;
            // Splitting on the sender marker gives one piece more than the number of messages from
            // me. After page 0 that is 2 pieces, after page 1 it is 3.
            AccountSteps.until(() -> s.partnerHistory().split("\"sender\":" + s.meOnPartner + ",").length == forwarded + 1, 30_000);
        }
        // the contact's history holds the photo and the video twice: as sent to me, then as forwarded by me
        JSONArray history = new JSONArray(s.partnerHistory());
        // Entries 0 and 1 are what the partner sent; entries 2 and 3 are the same photo and video
        // forwarded back, so their contents match pairwise.
        assertEquals(history.getJSONObject(0).get("content").toString(), history.getJSONObject(2).get("content").toString());
        assertEquals(history.getJSONObject(1).get("content").toString(), history.getJSONObject(3).get("content").toString());
        // The forwarded video keeps its file name.
        assertTrue(history.toString(), history.getJSONObject(3).toString().contains("viewer-clip.mp4"));
    }

    /** While the viewer shows the first of two photos, its countdown refreshes that photo and its neighbour, not past the list. */
    @Test
    public void countdownRefreshesTheShownPhoto() throws Exception {
        Session s = new Session();
        s.partnerSays("two photos");
        int me = new JSONArray(new String(s.partner.osnChatPopulateInfo(0), "UTF-8")).getJSONObject(0).getInt("chat");
        sendQr(s, me, "first");
        sendQr(s, me, "second");
        s.main.getChatFragment().onItemClick(0);
        ChatActivity chat = (ChatActivity) Session.settle(s.main);
        View viewer = viewer(chat);
        // The viewer is the dialog fragment registered under this tag, cast so its adapter can be
        // read.
        FullScreenImageViewerDialogFragment shown = (FullScreenImageViewerDialogFragment) chat.getFm().findFragmentByTag("FullScreenImageViewerDialogFragment");
        // Waits until both photos are in the viewer's list before observing it.
        AccountSteps.until(() -> shown.itemCount() == 2, 5_000);
        ((ViewPager2) viewer.findViewById(imageviewer.IdRes.viewer)).setCurrentItem(0, false);
        // A copy-on-write list lets the checks below read it while the observer may still be
        // adding to it.
        List<Integer> refreshed = new CopyOnWriteArrayList<>();
        shown.adapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                // Only range changes whose payload equals the Integer 10 are counted, and each
                // position in the range is recorded. For example, start 0 with count 2 adds 0 and
                // 1.
                if (Integer.valueOf(10).equals(payload)) for (int i = start; i < start + count; i++) refreshed.add(i);
            }
        });
        AccountSteps.until(() -> refreshed.contains(0), 5_000);
        // Every refreshed position must be below 2, so no refresh reaches past the two-item list.
        assertTrue(refreshed.toString(), refreshed.stream().allMatch(i -> i < 2));
    }

    private static void sendQr(Session s, int to, String text) throws Exception {
        byte[] photo = People.qrPng(text, 240);
        // The same PNG bytes fill each image argument, with both sides given as 240. A positive
        // result is required for the send to count.
        assertTrue(s.partner.osnChatSendPhoto(new int[] {to}, 0, 0, -1, 0, false, photo, photo, 240, 240,
                new byte[0], 0, 0, photo, 240, 240, 0, 0, 0, new byte[0]) > 0);
    }

    /** Taps the chat's first photo and returns the media viewer's view. */
    private static View viewer(ChatActivity chat) throws Exception {
        // The chat's history loads in the background, so the received image may not exist yet.
        AccountSteps.until(() -> chat.findViewById(ResourceIds.iv_msg_list_left_item_image) != null, 5_000);
        chat.findViewById(ResourceIds.iv_msg_list_left_item_image).performClick();
        Session.settle(chat);
        // The viewer is shown as a dialog fragment found by its tag once the tap has been handled.
        AccountSteps.until(() -> chat.getFm().findFragmentByTag("FullScreenImageViewerDialogFragment") != null, 5_000);
        // requireView gives the fragment's root view, which holds the pager and the overlay.
        return chat.getFm().findFragmentByTag("FullScreenImageViewerDialogFragment").requireView();
    }
}
