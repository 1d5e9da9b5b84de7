/*
 * Runs WalletManager's user and transaction services against a local WalletServer that is started
 * before each test and stopped after it. setUp creates two published accounts, fetches a deposit
 * address for each, and credits 1.5 btc to the first, so each test starts from that balance.
 * sign() builds the text of a move and signs it with a chosen account's key, so a test can forge a
 * move by signing with the peer. The withdraw test checks that refusals leave the balance
 * unchanged before a withdraw succeeds. The transfer test checks both balances and the stored
 * detail.
 */
package app.wallet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import com.jalberio.stub.deso.DesoCrypto;
import com.jalberio.stub.deso.DesoSwarm;
import com.jalberio.stub.deso.DesoUser;
import com.jalberio.stub.wallet.WalletServer;
import com.jalberio.wallet.model.BpDepoAddr;
import com.jalberio.wallet.model.BpTransDetail;
import com.jalberio.wallet.model.BpTransResult;
import com.jalberio.wallet.model.BpWithdrawResult;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Withdraw (J50) and paying a contact (J51) through WalletManager, against the wallet server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletManagerTest {
    /**
     * One fixed timestamp goes both into the signed text and into each call, so the two always
     * carry the same value.
     */
    private static final String TS = "1700000000";
    private final WalletServer server = new WalletServer();
    private final WalletManager.UserService users = WalletManager.UserService.INSTANCE;
    private final WalletManager.TransactionService txs = WalletManager.TransactionService.INSTANCE;
    private DesoUser me;
    private DesoUser peer;
    private BpDepoAddr myAddress;

    @Before
    public void setUp() throws Exception {
        server.start();
        me = account();
        peer = account();
        myAddress = users.fetchDepositAddress(me.getUid());
        users.fetchDepositAddress(peer.getUid());
        // Every balance below is derived from this 1.5: a withdraw gives 1.5 - 0.5 - 0.0006 =
        // 0.9994, and a transfer gives 1.5 - 0.25 = 1.25.
        server.creditDeposit("btc", myAddress.getBtc(), "1.5");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static DesoUser account() {
        // The account is built from fresh entropy with its other fields empty, and it is published
        // to DesoSwarm before any service call names its uid.
        DesoUser u = new DesoUser(DesoCrypto.INSTANCE.newEntropy(), "", new byte[0], new byte[0], new byte[0], "", 0L);
        DesoSwarm.INSTANCE.publish(u);
        return u;
    }

    /** The app's signed string for a move, signed by who. */
    private String sign(DesoUser who, String amount, String receiver) {
        // The keys are in alphabetical order. The sender is always me's uid, whichever account
        // signs, so a text signed by peer names me but carries peer's signature.
        String text = "amount=" + amount + "&appid=YOUR_BEEPAY_APP_ID&chain=btc&receiver=" + receiver
                + "&sender=" + me.getUid() + "&timestamp=" + TS + "&token=btc";
        byte[] sig = DesoCrypto.INSTANCE.sign(who.getKeyPair(), text.getBytes(StandardCharsets.UTF_8));
        // The signature is sent as hex with a 0x prefix.
        return "0x" + DesoCrypto.INSTANCE.toHex(sig);
    }

    @Test
    public void withdrawIsRefusedUnlessAddressAndSignatureHoldThenChargesAmountAndFee() {
        String good = "1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2";
        String badChecksum = "1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN3";
        // This address differs from the good one only in its last character, and me signs it
        // properly, so the refusal can come only from the address check.
        BpWithdrawResult refused = txs.withdraw("0.5", "btc", badChecksum, me.getUid(), TS, "btc", sign(me, "0.5", badChecksum));
        assertEquals(Integer.valueOf(WalletServer.CODE_BAD_ADDRESS), refused.getCode());
        // The address is good, but peer signs a move whose sender is me, so the refusal comes from
        // the signature check.
        BpWithdrawResult forged = txs.withdraw("0.5", "btc", good, me.getUid(), TS, "btc", sign(peer, "0.5", good));
        assertEquals(Integer.valueOf(WalletServer.CODE_BAD_SIGNATURE), forged.getCode());
        // Neither refusal charged anything, so the balance is still the credited 1.5.
        assertEquals("1.5", server.balanceOf(me.getUid(), "btc"));

        String fee = txs.getFeeEstimate("btc", "0.5", "btc").getTotal();
        BpWithdrawResult done = txs.withdraw("0.5", "btc", good, me.getUid(), TS, "btc", sign(me, "0.5", good));
        assertEquals(Integer.valueOf(WalletServer.CODE_OK), done.getCode());
        assertEquals("0.0006", fee);
        // The 0.5 amount plus the 0.0006 fee come off 1.5. The next line checks that getBalances
        // reports the same 0.9994.
        assertEquals("0.9994", server.balanceOf(me.getUid(), "btc"));
        assertEquals("0.9994", users.getBalances(me.getUid()).get(0).getBalance());
    }

    @Test
    public void payingAContactMovesTheAmountAndHasADetail() {
        // For a transfer the receiver is peer's uid, not an address, and the signed text uses that
        // same uid.
        BpTransResult paid = txs.transfer("0.25", "btc", peer.getUid(), me.getUid(), TS, "btc", sign(me, "0.25", peer.getUid()));
        assertNotNull(paid);
        assertEquals("1.25", server.balanceOf(me.getUid(), "btc"));
        assertEquals("0.25", server.balanceOf(peer.getUid(), "btc"));
        BpTransDetail detail = txs.getTransactionDetail(paid.getSeqid());
        assertEquals(peer.getUid(), detail.getReceiver());
        assertEquals("0.25", detail.getAmount());
        // Looking up my own btc deposit address gives back my uid.
        assertEquals(me.getUid(), users.getUserName(me.getUid(), myAddress.getBtc()));
    }
}
