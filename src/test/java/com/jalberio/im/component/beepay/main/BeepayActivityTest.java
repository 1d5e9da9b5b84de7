/*
 * Credits BTC and USDT deposits to the new account on the local wallet server, then opens the
 * wallet home and polls until it shows them. Each check waits up to 60 s. The Activity tab must
 * list exactly the two deposits. Tapping the BTC row must open the balance detail.
 */
package com.jalberio.im.component.beepay.main;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import app.wallet.api.WalletManager;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.beepay.detail.BpBalanceDetailActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.stub.wallet.WalletServer;
import com.jalberio.wallet.model.BpDepoAddr;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J48: the wallet home shows the balances (BTC and USDT) the wallet server holds for the logged-in account, lists the deposits on its Activity tab, and its balance row opens the balance detail. */
@RunWith(RobolectricTestRunner.class)
public class BeepayActivityTest {
    private final WalletServer server = new WalletServer();

    /**
     * Stops the server after each test, passing or failing.
     */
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
        BpDepoAddr addr = WalletManager.UserService.INSTANCE.fetchDepositAddress(LoginRepository.INSTANCE.getUid());
        // Credits 1.5 BTC to the account's BTC address; the home's BTC amount must read exactly
        // "1.5".
        assertTrue(server.creditDeposit("btc", addr.getBtc(), "1.5"));
        assertTrue(server.creditDeposit("usdt", addr.getEth(), "12.5")); // a USDT deposit goes to the ETH address

        Activity wallet = ProgramStart.start(new Intent(boarding, BeepayActivity.class));
        TextView amount = wallet.findViewById(ResourceIds.btc_amount);
        until(() -> "1.5".equals(amount.getText().toString()) && amount.isShown(), 60_000);
        TextView usdt = wallet.findViewById(ResourceIds.usdt_amount), usdc = wallet.findViewById(ResourceIds.usdc_amount);
        // USDC was never credited, so its amount must read "0" while USDT reads "12.5".
        until(() -> "12.5".equals(usdt.getText().toString()) && "0".equals(usdc.getText().toString()) && usdc.isShown(), 60_000);

        RecyclerView activity = wallet.findViewById(ResourceIds.list_active);
        // Two credits were made, so the Activity list must hold exactly two items.
        until(() -> activity.getAdapter() != null && activity.getAdapter().getItemCount() == 2, 60_000);
        AccountSteps.tap(wallet.findViewById(ResourceIds.btc_name));
        // Waits up to 3 s for the balance detail screen to open.
        Spaces.opened(BpBalanceDetailActivity.class, 3_000);
    }
}
