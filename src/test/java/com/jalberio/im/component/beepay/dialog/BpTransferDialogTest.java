/*
 * Pays the chat partner in BTC through the pay sheet and checks the result against the local
 * wallet server, then opens the transfer card's detail. Both tests share one setup: the server, a
 * Wi-Fi network from onWifi, a Session whose partner has sent one message, a saved PIN, and 1.5
 * BTC credited to the account's deposit address. The first test runs at 1200 dp height and checks
 * the transaction id and both balances. The second runs at 320x470 dp and first types an amount
 * above the balance. sheet finds the pay dialog by fragment tag and returns null until it exists.
 */
package com.jalberio.im.component.beepay.dialog;

import static com.jalberio.im.Swipes.swipedIntoView;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import app.wallet.api.WalletManager;
import com.jalberio.im.component.beepay.detail.BpTransDetailActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.utils.extension.BeepayPinKtKt;
import com.jalberio.stub.wallet.WalletServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.LoginRepository;

/** J51: pay the chat partner from the chat's pay button with the PIN; the transfer card opens its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BpTransferDialogTest {
    private final WalletServer server = new WalletServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void payFromChatThenOpenTheTransferCard() throws Exception {
        server.start();
        onWifi();
        Session s = new Session();
        s.partnerSays("pay me");
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000); // the PIN is kept under the account's uid
        String me = LoginRepository.INSTANCE.getUid();
        // Saved only after the uid is known, since the PIN is stored under it. The same digits are
        // typed into the sheet later.
        BeepayPinKtKt.savePin("112358");
        // Gives the account 1.5 BTC; after the 0.25 payment below, 1.25 must remain.
        assertTrue(server.creditDeposit("btc", WalletManager.UserService.INSTANCE.fetchDepositAddress(me).getBtc(), "1.5"));
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        assertTrue(chat.toString(), chat instanceof ChatActivity);
        until(() -> ((ChatActivity) chat).getContact() != null, 30_000); // the chat loads its contact in the background
        String partner = ((ChatActivity) chat).getContact().getUid();
        // Fetched for the partner before the pay sheet opens; the returned address is not kept.
        WalletManager.UserService.INSTANCE.fetchDepositAddress(partner);

        tap(chat.findViewById(ResourceIds.tiv_pay));
        // The sheet is added as a fragment and its layout inflates later, so the test polls until
        // both the dialog and its amount field exist.
        until(() -> sheet(chat) != null && sheet(chat).findViewById(ResourceIds.edit_amount) != null, 60_000);
        Dialog sheet = sheet(chat);
        ((EditText) sheet.findViewById(ResourceIds.edit_amount)).setText("0.25");
        // Confirm sits on the sheet's amount keyboard, so it is looked up inside that view rather
        // than in the whole dialog.
        tap(sheet.findViewById(ResourceIds.amount_keyboard).findViewById(ResourceIds.confirm));
        ((EditText) sheet.findViewById(ResourceIds.pin)).setText("112358");
        TextView txId = sheet.findViewById(ResourceIds.transaction_id);
        TextView paid = sheet.findViewById(ResourceIds.amount_result);
        // The payment finishes once the transaction id shows and the result reads "0.25 BTC"; only
        // then are the balances read.
        until(() -> txId.isShown() && "0.25 BTC".equals(paid.getText().toString()), 60_000);
        assertEquals("1.25", server.balanceOf(me, "btc"));
        // The partner received nothing before this, so the balance equals exactly the 0.25 paid.
        assertEquals("0.25", server.balanceOf(partner, "btc"));

        sheet.dismiss();
        until(() -> Session.find(chat.getWindow().getDecorView(), "0.25 BTC") != null, 60_000); // the transfer card
        View card = Session.find(chat.getWindow().getDecorView(), "0.25 BTC");
        View bubble = null;
        // Walks up from the "0.25 BTC" text to the first ancestor whose subtree holds a right-side
        // bubble. findViewById checks a view and its descendants, so this finds the card's own
        // bubble.
        for (View v = card; bubble == null; v = (View) v.getParent()) bubble = v.findViewById(ResourceIds.cv_msg_list_right_item_bubble);
        tap(bubble);
        Activity detail = Session.settle(chat);
        assertTrue(detail.toString(), detail instanceof BpTransDetailActivity);
        // The detail loads later; the test waits until the partner's uid appears anywhere in its
        // window.
        until(() -> Session.find(detail.getWindow().getDecorView(), partner) != null, 60_000);
    }

    /** At the host's default 320x470 dp, the pay sheet is taller than the window: swiped up, its Confirm shows whole, with the error line and with the amount typed, and pays; the transfer's detail, swiped up, shows the payee. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void confirmScrollsIntoViewAtTheDefaultSize() throws Exception {
        server.start();
        onWifi();
        Session s = new Session();
        s.partnerSays("pay me");
        Configuration screen = s.main.getResources().getConfiguration();
        // Confirms the qualifiers took effect, so the swipe checks below run on the small window.
        assertEquals("320x470", screen.screenWidthDp + "x" + screen.screenHeightDp);
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000);
        String me = LoginRepository.INSTANCE.getUid();
        BeepayPinKtKt.savePin("112358");
        assertTrue(server.creditDeposit("btc", WalletManager.UserService.INSTANCE.fetchDepositAddress(me).getBtc(), "1.5"));
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        until(() -> ((ChatActivity) chat).getContact() != null, 30_000);
        String partner = ((ChatActivity) chat).getContact().getUid();
        WalletManager.UserService.INSTANCE.fetchDepositAddress(partner);

        tap(chat.findViewById(ResourceIds.tiv_pay));
        until(() -> sheet(chat) != null && sheet(chat).findViewById(ResourceIds.edit_amount) != null, 60_000);
        Dialog sheet = sheet(chat);
        View confirm = sheet.findViewById(ResourceIds.amount_keyboard).findViewById(ResourceIds.confirm);
        ((EditText) sheet.findViewById(ResourceIds.edit_amount)).setText("9");
        assertTrue("Confirm whole with the amount typed", swipedIntoView(confirm));
        tap(confirm);
        // 9 BTC is more than the 1.5 held, so Confirm shows the error line and no payment is made.
        assertEquals("Not enough balance", ((TextView) sheet.findViewById(ResourceIds.amount_error)).getText().toString());
        // The error line adds height to the sheet, so Confirm is checked again after it appears.
        assertTrue("Confirm whole with the error line", swipedIntoView(confirm));
        ((EditText) sheet.findViewById(ResourceIds.edit_amount)).setText("0.25");
        tap(confirm);
        ((EditText) sheet.findViewById(ResourceIds.pin)).setText("112358");
        TextView paid = sheet.findViewById(ResourceIds.amount_result);
        // Only the result text is awaited here; this test checks just the partner's balance.
        until(() -> paid.isShown() && "0.25 BTC".equals(paid.getText().toString()), 60_000);
        assertEquals("0.25", server.balanceOf(partner, "btc"));

        sheet.dismiss();
        until(() -> Session.find(chat.getWindow().getDecorView(), "0.25 BTC") != null, 60_000);
        View bubble = null;
        // Same upward walk as in the first test, from the card's text to the bubble that opens the
        // detail.
        for (View v = Session.find(chat.getWindow().getDecorView(), "0.25 BTC"); bubble == null; v = (View) v.getParent()) bubble = v.findViewById(ResourceIds.cv_msg_list_right_item_bubble);
        tap(bubble);
        Activity detail = Session.settle(chat);
        TextView payee = detail.findViewById(ResourceIds.trans_address);
        until(() -> partner.equals(payee.getText().toString()), 60_000);
        // Checked after the payee text loads, so the swipe measures the filled-in line.
        assertTrue("the payee whole in the detail", swipedIntoView(payee));
    }

    /** The device is on Wi-Fi (the program pays only with a network). */
    private static void onWifi() {
        Application app = ApplicationProvider.getApplicationContext();
        // The permission is granted before asking ConnectivityManager for the active network.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Attaches capabilities that carry only the Wi-Fi transport to the current active network,
        // so a check of that network's capabilities sees Wi-Fi.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    private static Dialog sheet(Activity activity) {
        // The cast needs a FragmentActivity. The fragment is missing before the pay tap adds it,
        // and then null is returned.
        DialogFragment f = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("BpTransferDialog");
        return f == null ? null : f.getDialog();
    }
}
