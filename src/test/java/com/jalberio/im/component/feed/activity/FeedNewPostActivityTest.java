package com.jalberio.im.component.feed.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.Swipes;
import com.jalberio.im.component.album.PictureSelectorActivity;
import com.jalberio.im.component.audio.AudioPlayer;
import com.jalberio.im.component.commonui.dialog.WebViewSettingsDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.detail.FileDetailActivity;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.stub.media.ShadowMicrophone;
import com.jalberio.im.core.BaseActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * J42: a text with a photo picked in the album, posted from a feed space's profile, goes to the space; the composer closes onto that
 * profile (no second one opens) and the post shows with its text and photo. Opened with no space, Choose space offers
 * the feed spaces I may post to (no chat space), and a post to the one picked lands on its page. At the host's default 320x470 dp
 * the photo under a long text swipes into view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedNewPostActivityTest {

    @Test
    public void postsTextToFeedSpace() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        int weekly = UniverseCommunityRepository.INSTANCE.createCommunity("Weekly", true, false, false, true, false);
        UniverseCommunityRepository.INSTANCE.createCommunity("Lobby", true, false, false, false, false);
        for (int f : new int[] {id, weekly}) NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(f, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        FeedProfileActivity.Companion.start(s.main, id, null);
        FeedProfileActivity profile = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        FeedNewPostActivity.Companion.launch(profile, id);
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        attachPhoto(post);
        AccountSteps.type(post.getWindow().getDecorView(), ResourceIds.et_activity_new_post_text, "Morning run");
        AccountSteps.tap(post.findViewById(ResourceIds.tv_activity_new_post_btn));

        AccountSteps.until(post::isFinishing, 5_000);
        byte[] feed = NativeClassHolder.INSTANCE.getInstance().osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0, 0, 0, new byte[0]);
        String json = new JSONArray(new String(feed, StandardCharsets.UTF_8)).getJSONObject(0).getJSONObject("content").getJSONObject("complex_data").getString("json");
        assertTrue(new String(Base64.getDecoder().decode(json), StandardCharsets.UTF_8).contains("Morning run"));
        // the profile the user came from stays on top: no second one is started
        assertSame(profile, Session.settle(profile));

        FeedProfileActivity.Companion.start(s.main, id, null);
        FeedProfileActivity again = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> People.shows(again, "Morning run"), 5_000);
        // with its photo
        ImageView shown = again.findViewById(ResourceIds.iv_feed_post_item_content_image);
        AccountSteps.until(() -> shown.getDrawable() instanceof BitmapDrawable
                && Color.blue(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10)) > 200, 5_000);

        // opened with no space (as the + menu opens it), Choose space offers my feed spaces, not the chat space
        FeedNewPostActivity.Companion.launch(s.main, -1);
        FeedNewPostActivity choose = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        AccountSteps.until(() -> People.shows(choose, "Weekly"), 5_000);
        assertEquals(2, choose.overlapRecyclerView.getAdapter().getItemCount());
        assertFalse(People.shows(choose, "Lobby"));
        assertTrue(People.click(choose, "Weekly"));
        AccountSteps.tap(choose.overlapNext);
        AccountSteps.type(choose.getWindow().getDecorView(), ResourceIds.et_activity_new_post_text, "Evening swim");
        AccountSteps.tap(choose.findViewById(ResourceIds.tv_activity_new_post_btn));
        FeedProfileActivity page = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 5_000));
        assertEquals(weekly, page.getCommunityId());
        AccountSteps.until(() -> People.shows(page, "Evening swim"), 5_000);
    }

    /** Post looks apart while it can't post: its word changes colour once text is typed, and back again past 600 characters. */
    @Test
    public void postLooksReadyOnlyWhenItCanPost() throws Exception {
        Session s = new Session();
        FeedNewPostActivity.Companion.launch(s.main, UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false));
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        int notReady = post.post.getCurrentTextColor();
        AccountSteps.type(post.getWindow().getDecorView(), ResourceIds.et_activity_new_post_text, "Morning run");
        assertNotEquals(notReady, post.post.getCurrentTextColor());
        AccountSteps.type(post.getWindow().getDecorView(), ResourceIds.et_activity_new_post_text, "a".repeat(601));
        assertEquals(notReady, post.post.getCurrentTextColor());
    }

    /**
     * At the host's default 320x470 dp, a long space name reads from its first letter in the title, ending in "…" before its arrow; a long
     * text pushes the attached photo below the window: swiped up, its Remove shows whole and takes the photo off.
     */
    @Test
    public void photoOfLongPostSwipesIntoView() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Orchard Log North Slope Weekly", true, false, false, true, false);
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        FeedNewPostActivity.Companion.launch(s.main, id);
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        assertEquals(470, post.getResources().getConfiguration().screenHeightDp);
        AccountSteps.until(() -> post.titleText.getText().toString().startsWith("Orchard") && post.titleText.getLayout() != null, 5_000);
        assertTrue(post.titleText.getLeft() >= 0 && post.titleArrow.getRight() <= post.titleContainer.getWidth());
        assertTrue(post.titleText.getLayout().getEllipsisCount(0) > 0);
        attachPhoto(post);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 20; i++) text.append("Line ").append(i).append(" of a long morning post\n");
        AccountSteps.type(post.getWindow().getDecorView(), ResourceIds.et_activity_new_post_text, text.toString());

        assertTrue("Remove whole", Swipes.swipedIntoView(post.photoClose));
        AccountSteps.tap(post.photoClose);
        assertEquals(0, post.getFlag());
        assertFalse(post.mediaContainer.isShown());
    }

    /** J41: the feed's size limit decides a picked file: at 16 MB a 17 MB video from the album is refused, naming 16 MB; a 12 MB video from the file picker is taken, posted and listed as a video. */
    @Test
    public void feedSizeLimitDecidesPickedFile() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(id, CommunityDataType.FEED_MAX_HVS_SIZE, 16 * 1024);
        FeedNewPostActivity.Companion.launch(s.main, id);
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));

        AccountSteps.tap(post.albumEntrance);
        Activity picker = Session.settle(post);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(post, "run.mp4", 17))));
        AccountSteps.until(picker::isFinishing, 5_000);
        assertSame(post, Session.settle(picker));
        AccountSteps.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("16 MB"), 5_000);
        assertEquals(0, post.getFlag());

        File clip = file(post, "route.mp4", 12);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame); // the host's frameAtTime reads the frame at 1
        AccountSteps.tap(post.filesEntrance);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        AccountSteps.until(() -> post.getFlag() == 2, 5_000);
        AccountSteps.tap(post.findViewById(ResourceIds.tv_activity_new_post_btn));
        AccountSteps.until(post::isFinishing, 10_000);
        byte[] feed = NativeClassHolder.INSTANCE.getInstance().osnFeedGetHistory(id, Long.MAX_VALUE, 0, 0, 0, 0, new byte[0]);
        String json = new JSONArray(new String(feed, StandardCharsets.UTF_8)).getJSONObject(0).getJSONObject("content").getJSONObject("complex_data").getString("json");
        assertTrue(new String(Base64.getDecoder().decode(json), StandardCharsets.UTF_8).contains("route.mp4"));
        // the feed's profile lists it as a video with its length, not as a voice note
        FeedProfileActivity.Companion.start(s.main, id, null);
        FeedProfileActivity page = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> People.shows(page, "01:05"), 5_000);
        assertTrue(page.findViewById(ResourceIds.view_feed_post_item_content_video_container).isShown());
        // its first frame is the cover, and a tap opens the viewer, which takes the video file
        ImageView cover = page.findViewById(ResourceIds.iv_feed_post_item_content_image);
        AccountSteps.until(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null
                && Color.red(((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(10, 10)) > 200, 5_000);
        page.findViewById(ResourceIds.view_feed_post_item_content_video_container).performClick();
        AccountSteps.until(() -> page.getSupportFragmentManager().findFragmentByTag("FullScreenImageViewerDialogFragment") != null, 5_000);
        AccountSteps.until(() -> new File(String.valueOf(page.getImageViewerMessages().get(0).getHvsFilePath())).length() == clip.length(), 10_000);
    }

    /**
     * Under a finger (touches through the window) Album opens the album picker and the picked photo is attached; Record
     * shows "Hold to talk", which held 2.5 s attaches a voice note that posts as a voice row with Play and its length, while a press
     * under a second attaches nothing; Album stays on the bar. A music post's row reads its whole name and its size at 320x470 dp.
     */
    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void albumAndVoiceUnderFinger() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        FeedNewPostActivity.Companion.launch(s.main, id);
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        File photo = new File(post.getCacheDir(), "shore.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        press(post, post.albumEntranceIcon, () -> true);
        Activity picker = Session.settle(post);
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AccountSteps.until(picker::isFinishing, 5_000);
        assertSame(post, Session.settle(picker));
        AccountSteps.until(() -> post.getFlag() == 1, 10_000);
        AccountSteps.tap(post.photoClose);

        shadowOf(post.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        press(post, post.voiceEntranceIcon, () -> true);
        assertTrue(People.shows(post, "Hold to talk") && post.albumEntranceIcon.isShown());
        press(post, post.voicePanel, () -> AudioPlayer.instance.isRecording() && AudioPlayer.instance.isEnabled());
        assertEquals(0, post.getFlag());
        press(post, post.voicePanel, () -> {
            // the host's media reader knows no length of a recording: it is told the one held
            if (AudioPlayer.filePath != null) ShadowMediaMetadataRetriever.addMetadata(AudioPlayer.filePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
            return AudioPlayer.instance.isEnabled() && post.voicePanel.getAudioDialogManager().maxDuration <= 27_500;
        });
        AccountSteps.until(() -> post.getFlag() == 5 && People.shows(post, "00:03"), 5_000);
        assertTrue(post.albumEntranceIcon.isShown());
        AccountSteps.tap(post.findViewById(ResourceIds.tv_activity_new_post_btn));
        AccountSteps.until(post::isFinishing, 10_000);
        FeedProfileActivity.Companion.start(s.main, id, null);
        FeedProfileActivity page = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> page.findViewById(ResourceIds.view_feed_post_item_voice_container) != null && People.shows(page, "00:03"), 5_000);
        assertTrue(page.findViewById(ResourceIds.view_feed_post_item_voice_play_icon).isShown());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2_500, 0));
        AccountSteps.tap(page.findViewById(ResourceIds.view_feed_post_item_voice_container));
        AccountSteps.until(() -> AudioPlayer.instance.getPlayer() != null && AudioPlayer.instance.getPlayer().isPlaying(), 5_000);

        // a music post's row reads its whole name and its size
        FeedNewPostActivity.Companion.launch(page, id);
        FeedNewPostActivity song = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        File mp3 = new File(song.getCacheDir(), "fern-song.mp3");
        try (RandomAccessFile out = new RandomAccessFile(mp3, "rw")) {
            out.setLength(180_000);
        }
        AccountSteps.tap(song.filesEntrance);
        shadowOf(song).receiveResult(shadowOf(song).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        AccountSteps.until(() -> song.getFlag() == 3, 5_000);
        AccountSteps.tap(song.findViewById(ResourceIds.tv_activity_new_post_btn));
        AccountSteps.until(song::isFinishing, 10_000);
        FeedProfileActivity.Companion.start(s.main, id, null);
        FeedProfileActivity list = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 2_000));
        AccountSteps.until(() -> list.findViewById(ResourceIds.tv_msg_list_right_item_music_name) != null, 5_000);
        for (int row : new int[] {ResourceIds.tv_msg_list_right_item_music_name, ResourceIds.tv_msg_list_right_item_music_desc}) {
            TextView text = list.findViewById(row);
            assertTrue(text.getText() + " in " + text.getWidth() + " px", text.isShown() && text.getLayout().getEllipsisCount(0) == 0
                    && text.getWidth() >= text.getPaint().measureText(text.getText().toString()));
        }
        assertEquals("fern-song.mp3", ((TextView) list.findViewById(ResourceIds.tv_msg_list_right_item_music_name)).getText().toString());
    }

    /** Presses [view]'s middle through the window as a finger does, holds it until [held], and lets go. */
    private static void press(Activity activity, View view, BooleanSupplier held) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click throttle
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AccountSteps.until(held, 5_000);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * J42: a pdf posted from the composer opened on Main, then an mp3 from the space's page it lands on, carry their files: a member
     * reads both from the objects the posts name, and the author's viewer takes the mp3.
     */
    @Test
    public void musicAndDocumentPostsCarryTheirFiles() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetNumber(id, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        Map<String, byte[]> sent = new HashMap<>();
        BaseActivity from = s.main;
        for (String name : new String[] {"field-notes.pdf", "fern-song.mp3"}) {
            FeedNewPostActivity.Companion.launch(from, id);
            FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
            byte[] bytes = new byte[180_000];
            new Random(name.hashCode()).nextBytes(bytes);
            sent.put(name, bytes);
            File f = new File(post.getCacheDir(), name);
            Files.write(f.toPath(), bytes);
            AccountSteps.tap(post.filesEntrance);
            shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
            AccountSteps.until(() -> post.getFlag() != 0, 5_000);
            AccountSteps.tap(post.findViewById(ResourceIds.tv_activity_new_post_btn));
            AccountSteps.until(post::isFinishing, 10_000);
            from = (BaseActivity) (from == s.main ? ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 5_000)) : Session.settle(post));
        }
        // a member of the space reads each posted file from the object its post names
        int there = s.partner.osnCommunityAddByLink(NativeClassHolder.INSTANCE.getInstance().osnCommunityCreateLink(id));
        JSONArray posts = new JSONArray(new String(s.partner.osnFeedGetHistory(there, Long.MAX_VALUE, 0, 0, 0, 0, new byte[0]), StandardCharsets.UTF_8));
        assertEquals(2, posts.length());
        for (int i = 0; i < posts.length(); i++) {
            JSONObject content = posts.getJSONObject(i).getJSONObject("content");
            JSONObject file = new JSONObject(new String(Base64.getDecoder().decode(content.getJSONObject("complex_data").getString("json")), StandardCharsets.UTF_8)).getJSONObject("file");
            String key = content.getJSONArray("offloads").getJSONObject(file.getInt("idx")).getString("offloaded");
            assertArrayEquals(file.getString("name"), sent.get(file.getString("name")), s.partner.osnOffloadedLoad(Session.b(key), 0, null));
        }
        // back on the space's page, the mp3's row opens the viewer, which takes the mp3
        FeedProfileActivity page = (FeedProfileActivity) from;
        AccountSteps.until(() -> page.findViewById(ResourceIds.view_feed_post_item_music_container) != null, 5_000);
        page.findViewById(ResourceIds.view_feed_post_item_music_container).performClick();
        AccountSteps.until(() -> page.getSupportFragmentManager().findFragmentByTag("FullScreenImageViewerDialogFragment") != null, 5_000);
        AccountSteps.until(() -> new File(String.valueOf(page.getImageViewerMessages().get(0).getHvsFilePath())).length() == 180_000, 10_000);
        assertArrayEquals(sent.get("fern-song.mp3"), Files.readAllBytes(Paths.get(page.getImageViewerMessages().get(0).getHvsFilePath())));
    }

    /** J42: a zip picked in New post opens in its preview, whose menu saves it under Downloads by its name and shares its bytes. */
    @Test
    public void previewOfPickedFileSavesAndShares() throws Exception {
        Session s = new Session();
        FeedNewPostActivity.Companion.launch(s.main, UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false));
        FeedNewPostActivity post = (FeedNewPostActivity) ProgramStart.start(Spaces.opened(FeedNewPostActivity.class, 2_000));
        byte[] bytes = new byte[180_000];
        new Random(7).nextBytes(bytes);
        File zip = new File(post.getCacheDir(), "notes.zip");
        Files.write(zip.toPath(), bytes);
        AccountSteps.tap(post.filesEntrance);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        AccountSteps.until(() -> post.getFlag() == 4, 5_000);
        AccountSteps.tap(post.filesContainer);
        FileDetailActivity preview = (FileDetailActivity) ProgramStart.start(Spaces.opened(FileDetailActivity.class, 2_000));
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        for (int i = 1; i <= 10; i++) shadowOf(preview.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + i), saved);
        menu(preview, ResourceIds.tv_webview_save_file);
        assertArrayEquals(bytes, saved.toByteArray());
        assertEquals("notes.zip", shadowOf(preview.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        menu(preview, ResourceIds.tv_webview_share_file);
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        try (InputStream in = preview.getContentResolver().openInputStream(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** Opens the file screen's menu (top right) and taps its entry [id]. */
    private static void menu(FileDetailActivity detail, int id) throws Exception {
        AccountSteps.tap(detail.setting);
        Session.settle(detail);
        WebViewSettingsDialog sheet = (WebViewSettingsDialog) detail.getSupportFragmentManager().findFragmentByTag(WebViewSettingsDialog.class.getSimpleName());
        AccountSteps.tap(sheet.getDialog().findViewById(id));
    }

    /** A file of {@code mb} MB in the composer's cache. */
    private static File file(FeedNewPostActivity post, String name, int mb) throws Exception {
        File f = new File(post.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(mb * 1024L * 1024L);
        }
        return f;
    }

    /** Picks a blue photo in the album for the composer; the gallery is empty here, so the picker opens the documents (a system screen). */
    private static void attachPhoto(FeedNewPostActivity post) throws Exception {
        File photo = new File(post.getCacheDir(), "shore.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AccountSteps.tap(post.albumEntrance);
        Activity picker = Session.settle(post);
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        Intent documents = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AccountSteps.until(picker::isFinishing, 5_000);
        // the picker ends and its result goes to the composer, which takes the photo
        assertSame(post, Session.settle(picker));
        AccountSteps.until(() -> post.getFlag() == 1, 10_000);
    }
}
