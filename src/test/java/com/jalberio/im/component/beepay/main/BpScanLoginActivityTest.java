/*
 * Logs in a new account, opens the scan-login screen with a nonce, presses OK and checks what the
 * local wallet server recorded. It then waits for the success toast and for the screen to finish.
 * Each wait is bounded.
 */
package com.jalberio.im.component.beepay.main;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.stub.wallet.WalletServer;
import java.time.Duration;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import unnamed.LoginRepository;

/** J53: confirming a scanned web login sends the signed nonce; the verify server logs the account in once, and the screen says so. */
@RunWith(RobolectricTestRunner.class)
public class BpScanLoginActivityTest {
    private final WalletServer server = new WalletServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void confirmSignsTheNonceAndTheServerLogsTheAccountIn() throws Exception {
        server.start();
        Activity boarding = ProgramStart.launch();
        makeAccount("Ann", "secret8", true);
        // The screen signs for the logged-in account, so a uid must exist first.
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000);
        BpScanLoginActivity.Companion.start(boarding, "web-nonce-1");
        // Waits up to 3 s for the screen started from the boarding activity.
        Activity scan = ProgramStart.follow(boarding, 3_000);
        assertTrue(scan instanceof BpScanLoginActivity);

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the device's clock is past the click throttle
        scan.findViewById(ResourceIds.ok).performClick();
        until(() -> !server.loggedInAddresses().isEmpty(), 10_000);
        // A single-element list equal to the uid proves one login, for this account, with no
        // repeat.
        assertEquals(Collections.singletonList(LoginRepository.INSTANCE.getUid()), server.loggedInAddresses());
        until(() -> scan.getString(StringResourceIds.SUCCEEDED_TIPS).equals(ShadowToast.getTextOfLatestToast()), 5_000);
        // Each poll advances the main looper by 500 ms, so a delayed finish posted there gets to
        // run before isFinishing is checked.
        until(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return scan.isFinishing();
        }, 5_000);
    }
}
