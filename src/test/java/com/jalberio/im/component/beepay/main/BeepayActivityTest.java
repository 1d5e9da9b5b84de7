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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J48: the wallet home shows the balance the wallet server holds for the logged-in account, lists the deposit on its Activity tab, and its balance row opens the balance detail. */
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

        RecyclerView activity = wallet.findViewById(ResourceIds.list_active);
        until(() -> activity.getAdapter() != null && activity.getAdapter().getItemCount() == 1, 10_000);
        AccountSteps.tap(wallet.findViewById(ResourceIds.btc_name));
        Spaces.opened(BpBalanceDetailActivity.class, 3_000);
    }
}
