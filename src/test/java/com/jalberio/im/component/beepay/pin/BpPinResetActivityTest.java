/*
 * Checks the pay-PIN reset path and how a stored PIN depends on its keystore key. The first test
 * goes from settings through the passcode check to the reset screen. It checks that each number
 * key is laid out and labelled with the matching digit of 135790 as it taps it, scans pixels to
 * see that the PIN squares render, and then expects the result view and the stored PIN. The second
 * test replaces the beepay_pin key in the AndroidKeyStore under a saved PIN and expects an empty
 * load and isPinReady false. NATIVE graphics mode makes drawing yield real pixels for the scan.
 */
package com.jalberio.im.component.beepay.pin;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.utils.extension.BeepayPinKtKt;
import java.security.KeyStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.LoginRepository;

/** J52: from the wallet settings, the passcode opens the PIN reset, and a PIN entered twice on its number keys is stored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BpPinResetActivityTest {

    @Test
    public void passcodeThenPinTwiceStoresThePin() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Cy", "secret8", true);
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000); // the PIN is kept under the account's uid
        Activity settings = ProgramStart.start(new Intent(boarding, BpSettingActivity.class));
        // The reset entry in settings leads first to a passcode screen, not straight to the PIN
        // pad.
        tap(settings.findViewById(ResourceIds.reset));
        Activity verify = ProgramStart.start(nextStarted(3_000));
        // secret8 is the account passcode given to makeAccount.
        type(verify.getWindow().getDecorView(), ResourceIds.password, "secret8");
        tap(verify.findViewById(ResourceIds.login));
        Activity reset = ProgramStart.start(nextStarted(3_000));

        // The keys are listed in the order of the digits, so key i must read character i of
        // 135790; for example, i = 2 gives kb_5, which must read 5.
        int[] keys = {ResourceIds.kb_1, ResourceIds.kb_3, ResourceIds.kb_5, ResourceIds.kb_7, ResourceIds.kb_9, ResourceIds.kb_0};
        for (int i = 0; i < keys.length; i++) {
            TextView key = reset.findViewById(keys[i]);
            // isShown with a positive height means the key is visible and laid out, not merely
            // present in the view tree.
            assertTrue(key.isShown() && key.getHeight() > 0);
            assertEquals("135790".substring(i, i + 1), key.getText().toString());
            tap(key);
        }
        assertTrue("the PIN squares are drawn", drawsSomething(reset.findViewById(ResourceIds.pin)));
        // The key taps made the first entry; typing the same six digits makes the second, after
        // which result_2 shows and loadPin returns them.
        type(reset.getWindow().getDecorView(), ResourceIds.pin, "135790");
        assertTrue(reset.findViewById(ResourceIds.result_2).isShown());
        assertEquals("135790", BeepayPinKtKt.loadPin());
    }

    /** A stored PIN whose key was made anew cannot be read, so no PIN counts as set. */
    @Test
    public void pinUnderARegeneratedKeyIsNotReady() throws Exception {
        ProgramStart.launch();
        makeAccount("Cy", "secret8", true);
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000);
        BeepayPinKtKt.savePin("135790");
        assertTrue(BeepayPinKtKt.isPinReady());
        // The AndroidKeyStore must be loaded with null before its entries can be deleted.
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        store.deleteEntry("beepay_pin");
        // A fresh key under the same alias cannot read the PIN saved under the old one, so loadPin
        // gives an empty string and the PIN counts as not set.
        BeepayPinKtKt.getOrCreateKey("beepay_pin");
        assertEquals("", BeepayPinKtKt.loadPin());
        assertFalse(BeepayPinKtKt.isPinReady());
    }

    /** Whether the view, drawn in its window as a parent draws it, leaves any mark on the white screen. */
    private static boolean drawsSomething(View view) {
        // The whole root is drawn, so the view appears with its parents' backgrounds and clipping
        // as on screen; createBitmap throws if the root has zero width or height.
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The colour at the view's top-left corner is the reference; the method returns true at
        // the first pixel inside the view's rectangle that differs from it, and false for a
        // single-coloured or zero-sized view.
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) if (bitmap.getPixel(x, y) != bitmap.getPixel(at[0], at[1])) return true;
        }
        return false;
    }
}
