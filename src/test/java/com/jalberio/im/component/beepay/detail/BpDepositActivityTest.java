/*
 * Drives the wallet's deposit flow against a local WalletServer that each test starts and tearDown
 * stops. The first test goes from the wallet home through the chain sheet to the deposit screen.
 * It checks the shown ETH address against the one WalletManager returns for the same uid, then
 * reaches the warning by swiping at 470 dp. The second test draws each QR code the screens show
 * with a run of generated account ids, and turns the pixels back into text with read. Each result
 * is compared with the payload built here.
 */
package com.jalberio.im.component.beepay.detail;

import static com.jalberio.im.Swipes.swipedIntoView;
import static com.jalberio.im.Swipes.whole;
import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import app.wallet.api.WalletManager;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.beepay.dialog.BpChainOptionsDialog;
import com.jalberio.im.component.beepay.main.BeepayActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.utils.extension.BeepayCategory;
import com.jalberio.stub.wallet.WalletServer;
import com.jalberio.wallet.model.BpDepoAddr;
import imaging.BitmapCompressor;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.LoginRepository;

/** J49: from the wallet home, Deposit and the ETH row of the chain sheet open the deposit screen, which shows the account's ETH deposit address and its QR code, and, swiped up at the host's default 320x470 dp, the ETH-only warning, whose info opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class BpDepositActivityTest {
    private final WalletServer server = new WalletServer();

    /**
     * Runs after every test, passing or failing, so the server a test starts does not outlive it.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void depositShowsAddressAndQr() throws Exception {
        // Started before the program launches, because the account and deposit-address calls below
        // go to it.
        server.start();
        Activity boarding = ProgramStart.launch();
        makeAccount("Bea", "secret8", true);
        // The address lookups below are keyed by the uid, so the test waits until the login
        // repository holds one.
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000);

        BeepayActivity wallet = (BeepayActivity) ProgramStart.start(new Intent(boarding, BeepayActivity.class));
        AccountSteps.tap(wallet.findViewById(ResourceIds.deposit_icon));
        // The chain sheet is found by its fragment tag once the Deposit tap has shown it; its
        // dialog holds the ETH row.
        BpChainOptionsDialog sheet = (BpChainOptionsDialog) wallet.getSupportFragmentManager().findFragmentByTag("BpChainOptionsDialog");
        AccountSteps.tap(sheet.requireDialog().findViewById(ResourceIds.eth_name));
        // Waits up to 3 s for the deposit screen the ETH row opens, then brings it up through
        // ProgramStart.
        Activity deposit = ProgramStart.start(Spaces.opened(BpDepositActivity.class, 3_000));
        TextView address = deposit.findViewById(ResourceIds.address_detail);
        ImageView code = deposit.findViewById(ResourceIds.code);
        // The address text and the QR image fill in later, so the test polls for both for up to 10
        // s before reading them.
        until(() -> address.getText().length() > 0 && code.isShown(), 10_000);

        // The expected address comes straight from WalletManager for the same uid, so it must
        // match the screen character for character.
        String eth = WalletManager.UserService.INSTANCE.fetchDepositAddress(LoginRepository.INSTANCE.getUid()).getEth();
        assertEquals(eth, address.getText().toString());
        assertNotNull(code.getDrawable());

        // Confirms the screen runs at the 470 dp default height, so the swipe checks below happen
        // on the short window.
        assertEquals(470, deposit.getResources().getConfiguration().screenHeightDp);
        assertTrue("the warning's info whole", swipedIntoView(deposit.findViewById(ResourceIds.warning_icon)));
        assertTrue(whole(deposit.findViewById(ResourceIds.warning_desc)));
        AccountSteps.tap(deposit.findViewById(ResourceIds.warning_icon));
        // Tapping the info icon shows a dialog; the latest dialog is that one, and its desc text
        // must equal the ETH detail string.
        TextView detail = ShadowDialog.getLatestDialog().findViewById(ResourceIds.desc);
        assertEquals(deposit.getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_ETH_DETAIL), detail.getText().toString());
    }

    /** J48, J49: the Bee ID code and the BTC, ETH and USDT deposit codes the screens draw, for random accounts, read back as the scanner reads a picked picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void codesReadBack() throws Exception {
        server.start();
        Activity boarding = ProgramStart.launch();
        makeAccount("Bea", "secret8", true);
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000);
        // The real uid is kept so the finally block can put it back after the Bee ID code has
        // drawn the generated ids.
        String own = LoginRepository.INSTANCE.getUid();
        String[] uids = new String[6];
        // The fixed seed gives the same six ids on every run, so a failure can be repeated.
        Random random = new Random(62);
        for (int i = 0; i < uids.length; i++) {
            // Each id is 52 characters, each picked by nextInt(32) from the 32-character alphabet,
            // so every index is in range.
            StringBuilder uid = new StringBuilder();
            while (uid.length() < 52) uid.append("abcdefghijklmnopqrstuvwxyz234567".charAt(random.nextInt(32)));
            uids[i] = uid.toString();
        }

        BeepayActivity wallet = (BeepayActivity) ProgramStart.start(new Intent(boarding, BeepayActivity.class));
        AccountSteps.tap(wallet.findViewById(ResourceIds.bee_id_container));
        ImageView beeId = ShadowDialog.getLatestDialog().findViewById(ResourceIds.code);
        // The Bee ID dialog sets its image after opening; read needs a non-null drawable and a
        // laid-out size.
        until(() -> beeId.isShown() && beeId.getDrawable() != null, 5_000);
        // The finally block puts the real uid back even when an assertion fails partway through
        // the six ids.
        try {
            for (String uid : uids) {
                LoginRepository.INSTANCE.setUid(uid); // the Bee ID code reads the account's id as it draws
                assertEquals("0xbee:" + uid, read(beeId));
            }
        } finally {
            LoginRepository.INSTANCE.setUid(own);
        }
        ShadowDialog.getLatestDialog().dismiss();

        // Each category opens its own deposit screen. USDT shares the ETH address and differs only
        // by the query added below.
        for (BeepayCategory category : new BeepayCategory[]{BeepayCategory.BTC, BeepayCategory.ETH, BeepayCategory.USDT}) {
            BpDepositActivity.Companion.start(wallet, category);
            BpDepositActivity deposit = (BpDepositActivity) ProgramStart.start(Spaces.opened(BpDepositActivity.class, 3_000));
            ImageView code = deposit.findViewById(ResourceIds.code);
            until(() -> code.isShown() && code.getDrawable() != null, 10_000);
            for (String uid : uids) {
                // Addresses for the generated ids are fetched from WalletManager and pushed into
                // the open screen with applyAddress, with no new screen opened.
                BpDepoAddr addr = WalletManager.UserService.INSTANCE.fetchDepositAddress(uid);
                // The drawable is captured before applyAddress, so the wait below can tell the new
                // code from the old one by reference.
                Object shown = code.getDrawable();
                deposit.applyAddress(addr);
                until(() -> code.getDrawable() != shown, 1_000); // the new code is set on the main thread
                // Expected payloads, for example BTC gives "bitcoin:" plus the BTC address, and
                // USDT gives "ethereum:" plus the ETH address plus "?token=usdt".
                String uri = category == BeepayCategory.BTC ? "bitcoin:" + addr.getBtc()
                        : "ethereum:" + addr.getEth() + (category == BeepayCategory.USDT ? "?token=usdt" : "");
                assertEquals(uri, read(code));
            }
            // The screen is finished before the next category starts its own.
            deposit.finish();
        }
    }

    /** The code as the screen shows it, in a white margin, saved as a picture and decoded as the scanner decodes a picked one. */
    private static String read(ImageView code) throws Exception {
        // The bitmap is 32 px larger than the view in each direction, leaving a 16 px white margin
        // on every side of the code.
        Bitmap shot = Bitmap.createBitmap(code.getWidth() + 32, code.getHeight() + 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        // Shifts drawing by 16 px so the view lands centred inside the white margin.
        canvas.translate(16, 16);
        code.draw(canvas);
        // Written as a PNG file and read back with BitmapFactory, so the decoder gets the same
        // kind of input as a picked picture. PNG is lossless, so the quality argument has no
        // effect.
        File png = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return BitmapCompressor.decodeQrCode(BitmapFactory.decodeFile(png.getPath()));
    }
}
