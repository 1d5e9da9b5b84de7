/*
 * Robolectric tests drive the under-the-hood settings screen and the screens it opens. The first
 * test puts a 4096-byte file into a subfolder of the app's cache, taps "clear cache" and waits for
 * that folder to disappear. It then opens system status, benchmark and log sharing in turn and
 * checks that each one shows a result. The second test builds chat traffic through a Session and
 * the shared MessageRepository, then matches the system status adapter's items as text. Each step
 * builds on the app state left by the steps before it in the same test.
 */
package com.jalberio.im.component.setting;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.model.MessageRepository;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J56: "clear cache" under the hood empties the app's cache folder; system status, benchmark and log sharing give their result; system status counts what the core holds. */
@RunWith(RobolectricTestRunner.class)
public class UnderTheHoodActivityTest {

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // The boarding activity is launched first, and its cache directory stands for the app's
        // cache folder in the rest of the test.
        Activity boarding = ProgramStart.launch();
        makeAccount("Flo", "secret8", true);
        File junk = new File(boarding.getCacheDir(), "thumbs/old.bin");
        // mkdirs returns false when the folder already exists, so this assertion also requires
        // that no "thumbs" folder is there at the start.
        assertTrue(junk.getParentFile().mkdirs());
        Files.write(junk.toPath(), new byte[4096]);

        Activity hood = ProgramStart.start(new Intent(boarding, UnderTheHoodActivity.class));
        tap(hood.findViewById(ResourceIds.view_activity_setting_clear_cache_bar));
        // The check is on the parent folder and not only on the file, so clearing has to remove
        // subfolders as well as files.
        until(() -> !junk.getParentFile().exists(), 5_000);

        // system status lists the core's numbers
        tap(hood.findViewById(ResourceIds.view_activity_setting_system_status_bar));
        // The intent the hood screen started is taken within 3_000 and run, which gives the status
        // activity whose list is checked.
        Activity status = ProgramStart.start(nextStarted(hood, 3_000));
        RecyclerView list = status.findViewById(ResourceIds.rv_activity_system_status_list);
        // The list fills asynchronously, so the test waits for at least one row.
        until(() -> list.getAdapter().getItemCount() > 0, 5_000);

        // benchmark measures and shows a score
        tap(hood.findViewById(ResourceIds.view_activity_setting_bench_mark_bar));
        Activity bench = ProgramStart.start(nextStarted(hood, 3_000));
        tap(bench.findViewById(ResourceIds.tv_benchmark_start));
        TextView score = bench.findViewById(ResourceIds.tv_benchmark_score);
        // The pattern accepts only a positive integer without leading zeros, so "0", an empty text
        // or any non-numeric placeholder fails the wait. The benchmark gets a longer limit than
        // the other steps.
        until(() -> score.isShown() && score.getText().toString().matches("[1-9][0-9]*"), 15_000);

        // share logs hands on the log file the app writes
        Activity version = ProgramStart.start(new Intent(boarding, VersionActivity.class));
        tap(version.findViewById(ResourceIds.tv_activity_version_share_log));
        // The "intent_path" extra of the next started intent holds the file paths being shared.
        List<String> paths = nextStarted(version, 3_000).getStringArrayListExtra("intent_path");
        // This passes if at least one listed path names a file with content, and the failure
        // message prints the list.
        assertTrue(String.valueOf(paths), paths.stream().anyMatch(p -> new File(p).length() > 0));
    }

    /** After texts and two files in a chat, system status reads the messages the core holds and the attachments' count and size. */
    @Test
    public void systemStatusCountsMessagesAndAttachments() throws Exception {
        Session s = new Session();
        s.partnerSays("send the forms");
        MessageRepository.INSTANCE.sendText(s.partnerPeer, "here they come");
        // The two sizes, 3000 and 5000 bytes, add up to 8000 bytes, which the attachment row below
        // reports as "8 KB".
        for (int size : new int[] {3000, 5000}) {
            File form = new File(s.main.getCacheDir(), "form-" + size + ".txt");
            Files.write(form.toPath(), new byte[size]);
            MessageRepository.INSTANCE.sendFile(s.partnerPeer, form.getPath());
        }
        // Waiting for both file names in the partner's history makes the status screen read the
        // core only after both sends have landed.
        until(() -> s.partnerHistory().contains("form-3000.txt") && s.partnerHistory().contains("form-5000.txt"), 10_000);

        // The cast gives access to the activity's adapter field, whose item list is matched as a
        // string.
        SystemStatusActivity status = (SystemStatusActivity) ProgramStart.start(new Intent(s.main, SystemStatusActivity.class));
        // Items are compared through their string form, "(label, values)", with the label taken
        // from resources. The final 4 equals the four messages in this chat: one received text,
        // one sent text and two files.
        until(() -> String.valueOf(status.adapter.getItems()).contains("(" + status.getString(StringResourceIds.MESSAGE_FLOW) + ", 0 / 0 / 4)"), 5_000);
        // "2 (8 KB)" is the two attachments sent above, 3000 + 5000 bytes.
        assertTrue(String.valueOf(status.adapter.getItems()).contains("(" + status.getString(StringResourceIds.ATTACHMENTS_TOTAL) + ", 2 (8 KB))"));
    }
}
