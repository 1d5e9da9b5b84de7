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
import com.jalberio.stub.wallet.WalletServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import unnamed.LoginRepository;

/** J49: from the wallet home, Deposit and the ETH row of the chain sheet open the deposit screen, which shows the account's ETH deposit address and its QR code, and, swiped up at the host's default 320x470 dp, the ETH-only warning, whose info opens its detail. */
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

        BeepayActivity wallet = (BeepayActivity) ProgramStart.start(new Intent(boarding, BeepayActivity.class));
        AccountSteps.tap(wallet.findViewById(ResourceIds.deposit_icon));
        BpChainOptionsDialog sheet = (BpChainOptionsDialog) wallet.getSupportFragmentManager().findFragmentByTag("BpChainOptionsDialog");
        AccountSteps.tap(sheet.requireDialog().findViewById(ResourceIds.eth_name));
        Activity deposit = ProgramStart.start(Spaces.opened(BpDepositActivity.class, 3_000));
        TextView address = deposit.findViewById(ResourceIds.address_detail);
        ImageView code = deposit.findViewById(ResourceIds.code);
        until(() -> address.getText().length() > 0 && code.isShown(), 10_000);

        String eth = WalletManager.UserService.INSTANCE.fetchDepositAddress(LoginRepository.INSTANCE.getUid()).getEth();
        assertEquals(eth, address.getText().toString());
        assertNotNull(code.getDrawable());

        assertEquals(470, deposit.getResources().getConfiguration().screenHeightDp);
        assertTrue("the warning's info whole", swipedIntoView(deposit.findViewById(ResourceIds.warning_icon)));
        assertTrue(whole(deposit.findViewById(ResourceIds.warning_desc)));
        AccountSteps.tap(deposit.findViewById(ResourceIds.warning_icon));
        TextView detail = ShadowDialog.getLatestDialog().findViewById(ResourceIds.desc);
        assertEquals(deposit.getString(StringResourceIds.DEPOSIT_PAGE_PROMPT_ETH_DETAIL), detail.getText().toString());
    }
}
