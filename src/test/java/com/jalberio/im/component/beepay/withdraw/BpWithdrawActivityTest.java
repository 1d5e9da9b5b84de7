/*
 * Runs withdraw and transfer against a local WalletServer stub that walletWithBtc starts and
 * tearDown stops. walletWithBtc makes an account, saves pay PIN 246802, credits 1.5 BTC to the
 * account's deposit address on the server and opens the wallet once it shows that balance. Tests
 * then reach the withdraw screen through startWithdraw or through the transfer icon and the chain
 * dialog. They find dialogs by fragment tag through dialog and pinDialog, enter the PIN into the
 * pin dialog's field and check balances on the server. h1200dp is the class default screen; one
 * test overrides it with 320x470 dp, where it has to swipe the button into view.
 */
package com.jalberio.im.component.beepay.withdraw;

import static com.jalberio.im.Swipes.swipedIntoView;
import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import app.wallet.api.WalletManager;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.beepay.main.BeepayActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.utils.extension.BeepayCategory;
import com.jalberio.im.component.utils.extension.BeepayPinKtKt;
import com.jalberio.stub.deso.DesoContacts;
import com.jalberio.stub.wallet.WalletServer;
import java.math.BigDecimal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.LoginRepository;

/** J50: withdraw checks the address (its checksum; native segwit too), fills the max (balance less fee), and after the PIN sends a signed withdraw; back in the wallet (J48), the new balance shows. Transfer takes a second account's Bee ID (its uid), not my own or a malformed one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BpWithdrawActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server.
     */
    private final WalletServer server = new WalletServer();

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed.
        server.stop();
    }

    @Test
    public void maxWithdrawAfterPinLeavesOnlyTheFeeRest() throws Exception {
        Activity wallet = walletWithBtc();
        String uid = LoginRepository.INSTANCE.getUid();
        TextView walletBtc = wallet.findViewById(ResourceIds.btc_amount);
        // An empty address and a zero amount open the form blank for the test to fill.
        BpWithdrawActivity.Companion.startWithdraw(wallet, BeepayCategory.BTC, "", BigDecimal.ZERO);
        Activity withdraw = ProgramStart.follow(wallet, 3_000);
        TextView balance = withdraw.findViewById(ResourceIds.balance);
        // The balance arrives asynchronously from the server, so the test waits for its text
        // before using max.
        until(() -> "1.5 BTC".equals(balance.getText().toString()), 30_000);

        // This address fails validation, and its error line shows.
        type(withdraw.getWindow().getDecorView(), ResourceIds.edit_address, "1A1zP1eP5QGefi2DMPTfTL5SLmv7Divf0a");
        assertTrue(withdraw.findViewById(ResourceIds.address_error).isShown());
        // a one-letter typo breaks the checksum; a 42-character native segwit address is valid
        type(withdraw.getWindow().getDecorView(), ResourceIds.edit_address, "1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNb");
        assertTrue(withdraw.findViewById(ResourceIds.address_error).isShown());
        type(withdraw.getWindow().getDecorView(), ResourceIds.edit_address, "bc1qar0srrr7xfkvy5l643lydnw9re59gtzzwf5mdq");
        assertFalse(withdraw.findViewById(ResourceIds.address_error).isShown());
        // This is the corrected address that the other tests also use; it clears the error.
        type(withdraw.getWindow().getDecorView(), ResourceIds.edit_address, "1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNa");
        assertFalse(withdraw.findViewById(ResourceIds.address_error).isShown());

        tap(withdraw.findViewById(ResourceIds.max));
        EditText amount = withdraw.findViewById(ResourceIds.edit_amount);
        TextView fee = withdraw.findViewById(ResourceIds.network_fee);
        // Max leaves room for the fee: 1.4984 plus 0.0015984 is 1.4999984, so 0.0000016 of the 1.5
        // remains, which the server balance confirms below.
        until(() -> "1.4984".equals(amount.getText().toString()) && "0.0015984 BTC".equals(fee.getText().toString()), 30_000);

        tap(withdraw.findViewById(ResourceIds.withdraw));
        // The dialog fragment can exist before its dialog and PIN field do, so the wait checks
        // both.
        until(() -> pinDialog(withdraw) != null && pinDialog(withdraw).findViewById(ResourceIds.pin) != null, 30_000);
        ((EditText) pinDialog(withdraw).findViewById(ResourceIds.pin)).setText("246802");
        // The transaction hash shows only after the signed withdraw has been sent.
        TextView hash = withdraw.findViewById(ResourceIds.trans_hash);
        until(() -> hash.isShown() && hash.getText().length() > 0, 30_000);
        assertEquals("0.0000016", server.balanceOf(uid, "btc"));

        tap(withdraw.findViewById(ResourceIds.back));
        assertEquals(wallet, ProgramStart.follow(withdraw, 3_000));
        // The wallet refetches the balance after it returns to the top, so its text is polled.
        until(() -> "0.0000016".equals(walletBtc.getText().toString()), 30_000);
    }

    @Test
    public void transferToAnotherBeeIdAfterPinMovesTheMax() throws Exception {
        Activity wallet = walletWithBtc();
        String uid = LoginRepository.INSTANCE.getUid();
        // The second device's user-create link is parsed, and the first part of the result is its
        // uid, which serves as its Bee ID.
        String bob = DesoContacts.Companion.parseLink(new String(People.device("Bob").osnUserCreateLink(0))).getFirst();
        WalletManager.UserService.INSTANCE.fetchDepositAddress(bob); // Bob's wallet account
        tap(wallet.findViewById(ResourceIds.transfer_icon));
        // The chain options dialog and its btc row appear asynchronously, so the wait checks both.
        until(() -> dialog(wallet, "BpChainOptionsDialog") != null && dialog(wallet, "BpChainOptionsDialog").findViewById(ResourceIds.btc_name) != null, 30_000);
        tap(dialog(wallet, "BpChainOptionsDialog").findViewById(ResourceIds.btc_name));
        Activity transfer = ProgramStart.follow(wallet, 3_000);
        TextView error = transfer.findViewById(ResourceIds.address_error_text);
        type(transfer.getWindow().getDecorView(), ResourceIds.edit_address, uid);
        assertEquals("You can't transfer to your own Bee ID", error.getText().toString());
        // Dropping the first character of a real Bee ID gives the malformed case.
        type(transfer.getWindow().getDecorView(), ResourceIds.edit_address, bob.substring(1));
        assertEquals("Invalid Bee ID", error.getText().toString());
        type(transfer.getWindow().getDecorView(), ResourceIds.edit_address, bob);
        assertFalse(transfer.findViewById(ResourceIds.address_error).isShown());

        tap(transfer.findViewById(ResourceIds.max));
        // The withdraw button becomes selected once the amount is filled, and the test waits for
        // that before tapping it.
        until(() -> transfer.findViewById(ResourceIds.withdraw).isSelected(), 30_000);
        tap(transfer.findViewById(ResourceIds.withdraw));
        until(() -> pinDialog(transfer) != null && pinDialog(transfer).findViewById(ResourceIds.pin) != null, 30_000);
        ((EditText) pinDialog(transfer).findViewById(ResourceIds.pin)).setText("246802");
        // The whole 1.5 moves and the sender is left with 0, so this transfer takes no fee from
        // the balance.
        until(() -> "1.5".equals(server.balanceOf(bob, "btc")) && "0".equals(server.balanceOf(uid, "btc")), 30_000);
    }

    /** My own deposit address typed as the withdraw address is looked up and met with the own-address prompt. */
    @Test
    public void myOwnBtcAddressIsQuestioned() throws Exception {
        Activity wallet = walletWithBtc();
        // The account's own BTC deposit address, fetched from the server, is the address the
        // withdraw form must question.
        String btc = WalletManager.UserService.INSTANCE.fetchDepositAddress(LoginRepository.INSTANCE.getUid()).getBtc();
        BpWithdrawActivity.Companion.startWithdraw(wallet, BeepayCategory.BTC, "", BigDecimal.ZERO);
        Activity withdraw = ProgramStart.follow(wallet, 3_000);
        type(withdraw.getWindow().getDecorView(), ResourceIds.edit_address, btc);
        String prompt = withdraw.getString(StringResourceIds.WITHDRAW_OWN_ADDRESS_PROMPT);
        // The own-address prompt is a WmAlertDialog fragment; Session.find searches its window for
        // a view with the prompt text.
        until(() -> dialog(withdraw, "WmAlertDialog") != null && Session.find(dialog(withdraw, "WmAlertDialog").getWindow().getDecorView(), prompt) != null, 30_000);
    }

    /** At the host's default 320x470 dp, Withdraw lies below the form: swiped up into view it shows whole, with an error line and with the form filled, and withdraws. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withdrawScrollsIntoViewAtTheDefaultSize() throws Exception {
        Activity wallet = walletWithBtc();
        Configuration screen = wallet.getResources().getConfiguration();
        // Confirms that the method's qualifiers replaced the class's h1200dp before any layout is
        // judged.
        assertEquals("320x470", screen.screenWidthDp + "x" + screen.screenHeightDp);
        String uid = LoginRepository.INSTANCE.getUid();
        BpWithdrawActivity.Companion.startWithdraw(wallet, BeepayCategory.BTC, "", BigDecimal.ZERO);
        Activity withdraw = ProgramStart.follow(wallet, 3_000);
        TextView balance = withdraw.findViewById(ResourceIds.balance);
        until(() -> "1.5 BTC".equals(balance.getText().toString()), 30_000);
        View button = withdraw.findViewById(ResourceIds.withdraw);

        type(withdraw.getWindow().getDecorView(), ResourceIds.edit_address, "1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNa");
        tap(withdraw.findViewById(ResourceIds.max));
        until(button::isSelected, 30_000);
        // The invalid address adds the error line, which makes the form taller; the button must
        // still swipe into view whole.
        type(withdraw.getWindow().getDecorView(), ResourceIds.edit_address, "1A1zP1eP5QGefi2DMPTfTL5SLmv7Divf0a");
        assertTrue(withdraw.findViewById(ResourceIds.address_error).isShown());
        assertTrue("Withdraw whole with the error line", swipedIntoView(button));
        // Restoring a valid address removes the error line, and the form must again reach its
        // selected, filled state.
        type(withdraw.getWindow().getDecorView(), ResourceIds.edit_address, "1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNa");
        until(button::isSelected, 30_000);
        assertTrue("Withdraw whole with the form filled", swipedIntoView(button));

        tap(button);
        until(() -> pinDialog(withdraw) != null && pinDialog(withdraw).findViewById(ResourceIds.pin) != null, 30_000);
        ((EditText) pinDialog(withdraw).findViewById(ResourceIds.pin)).setText("246802");
        TextView hash = withdraw.findViewById(ResourceIds.trans_hash);
        until(() -> hash.isShown() && hash.getText().length() > 0, 30_000);
        assertEquals("0.0000016", server.balanceOf(uid, "btc"));
    }

    /** Starts the program, makes an account with a PIN and 1.5 BTC, and opens the wallet once it shows them. */
    private Activity walletWithBtc() throws Exception {
        // The server starts before the account is made, because the deposit address and the credit
        // below go through it.
        server.start();
        Activity boarding = ProgramStart.launch();
        makeAccount("Wes", "secret8", true);
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 30_000);
        // Saved after the uid exists, because the PIN is kept under the account's uid.
        BeepayPinKtKt.savePin("246802");
        String btc = WalletManager.UserService.INSTANCE.fetchDepositAddress(LoginRepository.INSTANCE.getUid()).getBtc();
        // creditDeposit returns whether the server accepted the credit to that address.
        assertTrue(server.creditDeposit("btc", btc, "1.5"));

        Activity wallet = ProgramStart.start(new Intent(boarding, BeepayActivity.class));
        TextView walletBtc = wallet.findViewById(ResourceIds.btc_amount);
        until(() -> "1.5".equals(walletBtc.getText().toString()), 30_000);
        return wallet;
    }

    private static Dialog pinDialog(Activity activity) {
        return dialog(activity, "BpWithDrawPinDialog");
    }

    private static Dialog dialog(Activity activity, String tag) {
        // The cast requires a FragmentActivity; the fragment is null until it is added under that
        // tag.
        DialogFragment f = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // getDialog can also be null before the fragment creates its dialog, so callers poll until
        // it is not null.
        return f == null ? null : f.getDialog();
    }
}
