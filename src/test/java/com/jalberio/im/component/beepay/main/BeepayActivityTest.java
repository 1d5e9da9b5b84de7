package com.jalberio.im.component.beepay.main;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import app.res2.ResourceIds;
import app.wallet.api.WalletManager;
import com.jalberio.im.ProgramStart;
import com.jalberio.stub.wallet.WalletServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J48: the wallet home shows the balance the wallet server holds for the logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class BeepayActivityTest {
    private final WalletServer server = new WalletServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void walletHomeShowsTheDepositedBalance() throws Exception {
        server.start();
        Activity boarding = ProgramStart.launch();
        makeAccount("Ann", "secret8", true);
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000);
        String btc = WalletManager.UserService.INSTANCE.fetchDepositAddress(LoginRepository.INSTANCE.getUid()).getBtc();
        assertTrue(server.creditDeposit("btc", btc, "1.5"));

        Activity wallet = ProgramStart.start(new Intent(boarding, BeepayActivity.class));
        TextView amount = wallet.findViewById(ResourceIds.btc_amount);
        until(() -> "1.5".equals(amount.getText().toString()) && amount.isShown(), 10_000);
    }
}
