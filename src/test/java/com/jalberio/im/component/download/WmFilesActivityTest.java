/*
 * Tests the My Files screen and its download and share lists under Robolectric, using a Session
 * that holds a local account and a partner device. partnerSharesReport has the partner send
 * report.bin the large-file way, starts its download locally and returns the content hash that
 * later tests use to query DownloadRepository. received counts matching files in the partner's
 * history by SHA-256 and name. Screen tests find rows by text through row and poll with
 * AccountSteps.until, because loading, state changes and sending finish in the background. Adapter
 * tests build DownloadsListAdapter directly from entry items placed whole days apart, to check
 * date headers and late status refreshes.
 */
package com.jalberio.im.component.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Peers.DownloadState;
import Peers.NativeClassHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import androidx.test.core.app.ApplicationProvider;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.progress.DownloadProgress;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.download.data.DownloadsListItemData;
import com.jalberio.im.component.download.model.DownloadRepository;
import com.jalberio.im.component.feed.activity.FeedProfileActivityTest;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.message.detail.FileDetailActivity;
import com.jalberio.im.component.message.model.MessageRepository;
import com.jalberio.im.component.setting.model.SettingRepository;
import com.jalberio.im.component.universe.Spaces;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J24: a big file the partner shares is downloaded; My Files lists it, pauses and resumes it, and deletes it; the Shares tab lists the user's own files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WmFilesActivityTest {

    @Test
    public void downloadIsListedPausedResumedAndDeleted() throws Exception {
        Session s = new Session();
        // The returned hash keys the download record that is checked after each tap below.
        String hash = partnerSharesReport(s, new byte[6 * 1024 * 1024]);

        WmFilesActivity files = (WmFilesActivity) ProgramStart.start(new Intent(s.main, WmFilesActivity.class));
        // the home page names its two lists
        assertTrue(ProgramStart.visibleTexts(files).containsAll(List.of(files.getString(StringResourceIds.DOWNLOADS), files.getString(StringResourceIds.FILES_SHARE))));
        // Opens the downloads list; its rows load in the background, hence the polling for
        // report.bin.
        AccountSteps.tap(files.findViewById(ResourceIds.view_files_download));
        View root = files.getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(root, "report.bin") != null, 5_000);
        RecyclerView list = files.findViewById(ResourceIds.rv_files_list);

        // Tapping the state ring of the active download pauses it, and the repository reports
        // PAUSED right after the tap.
        AccountSteps.tap(row(list, "report.bin").findViewById(ResourceIds.iv_item_downloads_list_state_progress));
        assertEquals(DownloadState.PAUSED, DownloadRepository.INSTANCE.fetchDownloadInfoByHash(hash).getState());
        String stopped = files.getString(StringResourceIds.FILE_STATUS_STOPPED);
        AccountSteps.until(() -> ProgramStart.visibleTexts(files).stream().anyMatch(t -> t.contains(stopped)), 5_000);
        // A second tap on the same ring resumes the download, back to ACTIVE.
        AccountSteps.tap(row(list, "report.bin").findViewById(ResourceIds.iv_item_downloads_list_state_progress));
        assertEquals(DownloadState.ACTIVE, DownloadRepository.INSTANCE.fetchDownloadInfoByHash(hash).getState());

        // The row is looked up again each time rather than kept, since the list may have rebound
        // it after the state change.
        assertTrue(row(list, "report.bin").performLongClick());
        // The long-press opens a popup window; its Delete entry is tapped by its text within the
        // latest popup's content view.
        Session.tap(Shadows.shadowOf(files.getApplication()).getLatestPopupWindow().getContentView(), "Delete");
        AccountSteps.until(() -> Session.find(root, "report.bin") == null, 5_000);
        // Once the row is gone, the record lookup by the same hash gives null.
        assertNull(DownloadRepository.INSTANCE.fetchDownloadInfoByHash(hash));

        // the Shares tab: a file the user sent is listed whole, one deleted since has lost its source
        File kept = new File(s.main.getCacheDir(), "shared.bin"), gone = new File(s.main.getCacheDir(), "gone.bin");
        // 25 MiB is 26,214,400 bytes, which divided by 1024 twice is the "25.00 MB" checked below.
        Files.write(kept.toPath(), new byte[25 * 1024 * 1024]);
        Files.write(gone.toPath(), new byte[25 * 1024 * 1024 + 1]);
        // Both sends must be recorded as shared entries, as polled next, before gone.bin is
        // removed from disk.
        MessageRepository.INSTANCE.sendFile(s.partnerPeer, kept.getPath());
        MessageRepository.INSTANCE.sendFile(s.partnerPeer, gone.getPath());
        AccountSteps.until(() -> DownloadRepository.INSTANCE.fetchAllSharedList().size() == 2, 5_000);
        assertTrue(gone.delete());
        WmFilesActivity shares = (WmFilesActivity) ProgramStart.start(new Intent(s.main, WmFilesActivity.class));
        AccountSteps.tap(shares.findViewById(ResourceIds.view_files_share));
        View list2 = shares.getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(list2, "shared.bin") != null && Session.find(list2, "gone.bin") != null, 5_000);
        String deleted = shares.getString(StringResourceIds.SOURCE_FILE_DELETED);
        // Exactly one row reads the source-deleted label: gone.bin's, not shared.bin's.
        assertEquals(1, ProgramStart.visibleTexts(shares).stream().filter(deleted::equals).count());
        assertTrue(ProgramStart.visibleTexts(shares).contains("25.00 MB")); // the kept file's size
        // Drawing the list into an offscreen bitmap runs the rows' draw code; the test only needs
        // this to finish without an exception.
        list2.draw(new Canvas(Bitmap.createBitmap(list2.getWidth(), list2.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A received file opened from Downloads and a sent one from Shared files show their name, size and actions; Share and Save give the file's bytes. */
    @Test
    public void myFilesOpenWithShareAndSave() throws Exception {
        Session s = new Session();
        byte[] got = new byte[1024 * 1024], sent = new byte[25 * 1024 * 1024];
        // Seeded random bytes are the same on every run and differ between the two files, so Share
        // and Save are compared against real content.
        new Random(1).nextBytes(got);
        new Random(2).nextBytes(sent);
        File mine = new File(s.main.getCacheDir(), "shared.bin");
        Files.write(mine.toPath(), sent);
        String hash = partnerSharesReport(s, got);
        // Waits for the received file to finish downloading before it is opened from the Downloads
        // list.
        AccountSteps.until(() -> DownloadRepository.INSTANCE.fetchDownloadInfoByHash(hash).getState() == DownloadState.COMPLETED, 10_000);
        // 1 MiB is 1,048,576 bytes, shown as "1.00 MB".
        opens(s, ResourceIds.view_files_download, "report.bin", "1.00 MB", got);

        // This is the first file sent in this test, so the shared list should reach exactly one
        // entry.
        MessageRepository.INSTANCE.sendFile(s.partnerPeer, mine.getPath());
        AccountSteps.until(() -> DownloadRepository.INSTANCE.fetchAllSharedList().size() == 1, 5_000);
        opens(s, ResourceIds.view_files_share, "shared.bin", "25.00 MB", sent);
    }

    /** Opens [name] from the My files list [tab]: the file screen shows its name and [size], and Share and Save give [bytes]. */
    private static void opens(Session s, int tab, String name, String size, byte[] bytes) throws Exception {
        // Each call starts a fresh files screen, so the two calls do not share list state.
        WmFilesActivity files = (WmFilesActivity) ProgramStart.start(new Intent(s.main, WmFilesActivity.class));
        AccountSteps.tap(files.findViewById(tab));
        AccountSteps.until(() -> People.shows(files, name), 5_000);
        assertTrue(People.click(files, name));
        // The row click starts FileDetailActivity; the intent from Spaces.opened, given up to 2000
        // ms, is used to build that screen.
        FileDetailActivity detail = (FileDetailActivity) ProgramStart.start(Spaces.opened(FileDetailActivity.class, 2_000));
        FeedProfileActivityTest.fileScreenGives(detail, bytes);
        assertTrue(People.shows(detail, name) && People.shows(detail, size));
    }

    /** Shared files' long-press Forward opens the picker; Send with nobody picked sends nothing; each file reaches the contact picked whole. */
    @Test
    public void sharedFilesForwardToPickedContact() throws Exception {
        Session s = new Session();
        // The partner's profile name is what the picker rows are found by below.
        s.partner.osnUserSetProfile(Session.b("{\"name\":\"Wren Fwd\"}"));
        // Adds the partner by its link; wren is the partner's peer id on the local account, the
        // target of both sends.
        int wren = NativeClassHolder.INSTANCE.getInstance().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        String[] names = {"fwd-a.bin", "fwd-b.bin"};
        byte[][] bytes = {new byte[25 * 1024 * 1024], new byte[25 * 1024 * 1024 + 7]};
        // The two files differ in length (by 7 bytes) and in seed (3 and 4), so their SHA-256
        // hashes differ and received tells them apart.
        for (int i = 0; i < 2; i++) {
            new Random(i + 3).nextBytes(bytes[i]);
            Files.write(new File(s.main.getCacheDir(), names[i]).toPath(), bytes[i]);
            MessageRepository.INSTANCE.sendFile(wren, new File(s.main.getCacheDir(), names[i]).getPath());
        }
        // Each file must have arrived exactly once before forwarding, so a count of 2 later can
        // only come from the forwarded copy.
        AccountSteps.until(() -> received(s, names[0], bytes[0]) == 1 && received(s, names[1], bytes[1]) == 1, 10_000);
        WmFilesActivity files = (WmFilesActivity) ProgramStart.start(new Intent(s.main, WmFilesActivity.class));
        AccountSteps.tap(files.findViewById(ResourceIds.view_files_share));
        AccountSteps.until(() -> People.shows(files, names[0]) && People.shows(files, names[1]), 5_000);
        for (int i = 0; i < 2; i++) {
            assertTrue(row(files.findViewById(ResourceIds.rv_files_list), names[i]).performLongClick());
            Session.tap(Shadows.shadowOf(files.getApplication()).getLatestPopupWindow().getContentView(), "Forward");
            ChooseContactUserActivity picker = (ChooseContactUserActivity) Session.settle(files);
            AccountSteps.until(() -> People.shows(picker, "Wren Fwd"), 30_000);
            // The partner's history is saved before the empty send, so any message it sent would
            // show as a difference.
            String before = s.partnerHistory();
            People.tap(picker.sendContainer.bg);
            Session.settle(picker);
            // With nobody picked, send must leave the picker open and the partner's history
            // unchanged.
            assertTrue(!picker.isFinishing() && before.equals(s.partnerHistory()));
            assertTrue(People.click(picker, "Wren Fwd"));
            People.tap(picker.sendContainer.bg);
            // After a contact is picked, send finishes the picker and shows the success toast.
            AccountSteps.until(picker::isFinishing, 10_000);
            assertEquals(picker.getString(StringResourceIds.SUCCEEDED_TIPS), ShadowToast.getTextOfLatestToast());
            // The lambda needs an effectively final copy of the loop index.
            int n = i;
            AccountSteps.until(() -> received(s, names[n], bytes[n]) == 2, 30_000);
            // Gives the finishing picker up to 2000 ms to leave before the next round long-presses
            // on the files list again.
            ProgramStart.follow(picker, 2_000);
        }
    }

    /** Deleting the last entry, the only one of its day, takes that day's date header with it. */
    @Test
    public void deletingLastDaysOnlyEntryDropsItsHeader() {
        // Entries three days and one day after the epoch (86,400,000 ms is one day) fall on
        // different days, so each gets a date header, giving four items: header, entry, header,
        // entry.
        DownloadsListAdapter adapter = new DownloadsListAdapter(new DownloadsListFragment());
        adapter.submitList(List.of(entry(3 * 86_400_000L), entry(86_400_000L)));
        // Index 3 is the one-day entry, the only one of its day; removing it also drops the header
        // at index 2, which leaves 2 items.
        adapter.removeItemAt(3);
        assertEquals(2, adapter.getItems().size());
    }

    /** A status refresh read before the list was replaced and laid out again does not land on the row now at its old place. */
    @Test
    public void staleStatusRefreshSkipsReplacedList() throws Exception {
        Session s = new Session();
        String hash = partnerSharesReport(s, new byte[1024]);
        DownloadsListAdapter adapter = new DownloadsListAdapter(new DownloadsListFragment());
        RecyclerView list = new RecyclerView(s.main);
        list.setLayoutManager(new LinearLayoutManager(s.main));
        list.setAdapter(adapter);
        DownloadsListItemData done = entry(86_400_000L);
        done.setRefreshDoneListItem(true);
        // The second row carries the real download's hash, so the state refresh finds a download
        // record for it; both rows share one day, so they sit at rows 1 and 2 under a single
        // header.
        adapter.submitList(List.of(done, new DownloadsListItemData(hash, 1L, 86_400_000L, "report.bin", -1, null, -1, null, -1, "", 0, false, false, false, false)));
        // The list is not attached to a window, so it gets a fixed size and layout here to bind
        // its rows.
        layOut(list);
        adapter.refreshDownloadStates(); // reads report.bin at row 2 and posts its refresh
        // The new list reads header, entry, header, entry, which puts a header where report.bin
        // was.
        adapter.submitList(List.of(entry(3 * 86_400_000L), entry(86_400_000L))); // row 2 is now a date header
        layOut(list);
        // Runs the refresh that was posted earlier; the test passes when it neither fails nor
        // lands on the header.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
    }

    /** A download ring measured again with a loose size, as wrap_content is, keeps its size. */
    @Test
    public void wrappedProgressRingKeepsItsSize() {
        DownloadProgress ring = new DownloadProgress(ApplicationProvider.getApplicationContext(), null);
        ring.setPadding(4, 4, 4, 4);
        // AT_MOST with a 1080 px limit is how a parent measures a wrap_content child.
        int spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST);
        ring.measure(spec, spec);
        int first = ring.getMeasuredWidth();
        // forceLayout clears the measure cache, so the second measure runs the ring's measuring
        // code again.
        ring.forceLayout();
        ring.measure(spec, spec);
        assertEquals(first, ring.getMeasuredWidth());
    }

    private static void layOut(View v) {
        // EXACTLY specs fix the view at 1080 x 2400 px regardless of what it asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 2400);
    }

    /** The settings popup's parallel download option opens a picker, and the number picked is stored as the user's concurrency. */
    @Test
    public void concurrencyPickIsStored() throws Exception {
        Session s = new Session();
        WmFilesActivity files = (WmFilesActivity) ProgramStart.start(new Intent(s.main, WmFilesActivity.class));
        // The settings container opens a popup, which shows up in the application shadow's latest
        // popup window.
        AccountSteps.tap(files.settingContainer);
        AccountSteps.until(() -> Shadows.shadowOf(files.getApplication()).getLatestPopupWindow() != null, 5_000);
        AccountSteps.tap(Shadows.shadowOf(files.getApplication()).getLatestPopupWindow().getContentView().findViewById(ResourceIds.view_pop_download_concurrent));
        // People.pick turns the picker wheel to index 4, whose displayed value is "5", and
        // confirms it.
        assertEquals("5", People.pick(files, "CommonPickerDialog", 4));
        // The pick is stored in the background, so the test polls the user entity until it reads
        // 5.
        AccountSteps.until(() -> SettingRepository.INSTANCE.getCurrentUserEntityInDb().getMltConcurrent() == 5, 5_000);
    }

    private static DownloadsListItemData entry(long time) {
        // The hash and file name both come from the time, so entries with different times never
        // collide; the remaining fields are fixed placeholder values.
        return new DownloadsListItemData("h" + time, 1L, time, "f" + time + ".bin", -1, null, -1, null, -1, "", 0, false, false, false, false);
    }

    /** How many large-file messages the partner holds from me named [name] whose content hash is the SHA-256 of [bytes]. */
    private static int received(Session s, String name, byte[] bytes) {
        try {
            // HexFormat.of() gives lowercase hex, compared as is with the hash in each message's
            // metadata.
            String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
            JSONArray history = new JSONArray(s.partnerHistory());
            int n = 0;
            for (int i = 0; i < history.length(); i++) {
                // Messages without mlt_file_data, such as plain text, give null here and are
                // skipped.
                JSONObject file = history.getJSONObject(i).getJSONObject("content").optJSONObject("mlt_file_data");
                if (file != null && sha.equals(file.getJSONObject("metadata_info").getString("hash")) && name.equals(file.getJSONObject("desc").getString("name"))) n++;
            }
            return n;
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so the method can be called inside the
            // lambdas passed to until.
            throw new AssertionError(e);
        }
    }

    /** The partner sends "report.bin" holding [bytes] the large-file way and my device starts its download; gives its hash. */
    private static String partnerSharesReport(Session s, byte[] bytes) throws Exception {
        // A text message first gives the partner a chat with the local account, whose id is then
        // read from the first entry of the partner's chat list.
        s.partnerSays("a report for you");
        int me = new JSONArray(new String(s.partner.osnChatPopulateInfo(0), "UTF-8")).getJSONObject(0).getInt("chat");
        File file = new File(s.main.getCacheDir(), "report.bin");
        Files.write(file.toPath(), bytes);
        String desc = "{\"name\":\"report.bin\",\"duration\":0,\"format\":\"bin\",\"fileSize\":" + file.length() + "}";
        // The send must return a positive value; the file path and description go in as bytes.
        assertTrue(s.partner.osnChatSendFileByMlt(new int[] {me}, 0, 0, -1, Session.b(file), Session.b(desc), 0, 0,
                new byte[0], new byte[0], 0, 0, 0, new byte[0], 0) > 0);
        // Lets the local side receive the message before the last ten messages with the partner
        // are fetched.
        Session.settle(s.main);
        List<Message> messages = MessageRepository.INSTANCE.fetchMessageList(s.partnerPeer, Long.MAX_VALUE, 0, 10, false, false, false, 0L, true);
        // The newest message fetched is taken to be the file just sent.
        Message received = messages.get(messages.size() - 1);
        // Starts the download of the received file, which must report success.
        assertTrue(DownloadRepository.INSTANCE.addDownloadTaskAndStart(received, true));
        return received.getContent().getDataFileMlt().getMetaDataInfo().getHash();
    }

    /** The list row that shows the file [name]. */
    private static View row(RecyclerView list, String name) {
        // Session.find gives null when the name is not shown, and the loop then fails; otherwise
        // it climbs from the text view to the list's direct child.
        View v = Session.find(list, name);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }
}
