package com.jalberio.im.component.beepay.pin;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.utils.extension.BeepayPinKtKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J52: from the wallet settings, the passcode opens the PIN reset, and a PIN entered twice is stored. */
@RunWith(RobolectricTestRunner.class)
public class BpPinResetActivityTest {

    @Test
    public void passcodeThenPinTwiceStoresThePin() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Cy", "secret8", true);
        Activity settings = ProgramStart.start(new Intent(boarding, BpSettingActivity.class));
        tap(settings.findViewById(ResourceIds.reset));
        Activity verify = ProgramStart.start(nextStarted(3_000));
        type(verify.getWindow().getDecorView(), ResourceIds.password, "secret8");
        tap(verify.findViewById(ResourceIds.login));
        Activity reset = ProgramStart.start(nextStarted(3_000));

        type(reset.getWindow().getDecorView(), ResourceIds.pin, "135790");
        type(reset.getWindow().getDecorView(), ResourceIds.pin, "135790");
        assertTrue(reset.findViewById(ResourceIds.result_2).isShown());
        assertEquals("135790", BeepayPinKtKt.loadPin());
    }
}
