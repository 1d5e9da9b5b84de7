package com.jalberio.im.component.setting;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J56: "clear cache" under the hood empties the app's cache folder. */
@RunWith(RobolectricTestRunner.class)
public class UnderTheHoodActivityTest {

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Flo", "secret8", true);
        File junk = new File(boarding.getCacheDir(), "thumbs/old.bin");
        assertTrue(junk.getParentFile().mkdirs());
        Files.write(junk.toPath(), new byte[4096]);

        Activity hood = ProgramStart.start(new Intent(boarding, UnderTheHoodActivity.class));
        tap(hood.findViewById(ResourceIds.view_activity_setting_clear_cache_bar));
        until(() -> !junk.getParentFile().exists(), 5_000);
    }
}
