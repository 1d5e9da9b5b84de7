package com.jalberio.im.component.beepay.detail;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;
import app.res2.ResourceIds;
import app.wallet.api.WalletManager;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.utils.extension.BeepayCategory;
import com.jalberio.stub.wallet.WalletServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/** J49: the deposit screen shows the account's ETH deposit address and its QR code. */
@RunWith(RobolectricTestRunner.class)
public class BpDepositActivityTest {
    private final WalletServer server = new WalletServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void depositShowsAddressAndQr() throws Exception {
        server.start();
        Activity boarding = ProgramStart.launch();
        makeAccount("Bea", "secret8", true);
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000);

        BpDepositActivity.Companion.start(boarding, BeepayCategory.ETH);
        Activity deposit = ProgramStart.follow(boarding, 3_000);
        TextView address = deposit.findViewById(ResourceIds.address_detail);
        ImageView code = deposit.findViewById(ResourceIds.code);
        until(() -> address.getText().length() > 0 && code.isShown(), 10_000);

        String eth = WalletManager.UserService.INSTANCE.fetchDepositAddress(LoginRepository.INSTANCE.getUid()).getEth();
        assertEquals(eth, address.getText().toString());
        assertNotNull(code.getDrawable());
    }
}
